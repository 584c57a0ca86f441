/*
 * Builds a triangulated irregular network (TIN) surface from the loaded data sets that the option
 * key type selects, and then shows it, saves it or both. actionPerformed runs on the caller's
 * thread. It checks that some data is loaded, counts the 3D content of each source, shows the
 * option dialog for the key type and gathers the choices into a TINCreateInfo and boolean
 * class-code masks. It then starts a worker thread that runs runProcess, which calls
 * createTinForSheets. That method calls createTinForRegion once for all data or once for each
 * flagged sheet. createTinForRegion measures the bounding box, feeds points and polylines into a
 * TINCreator, triangulates into a TriPointTile, then saves the result per sheet and/or adds it to
 * the scene. The dialogs are kept in fields that later phases read, so the dialog for this key
 * type must have been shown and accepted before the worker thread starts.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import jp.co.welratro.file.esx.ESXData;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.HoriChecker;
import ixdefen.check.OnTinChecker;
import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMSheetMain;
import ixdefen.file.dm.DMTinPriorityCsv;
import ixdefen.file.nif.NIFData;
import ixdefen.file.s57.S57CreateTinDialog;
import ixdefen.file.s57.S57Data;
import ixdefen.file.shp.SHPCreateTinDialog;
import ixdefen.file.shp.SHPData;
import ixdefen.file.sim.SIMData;
import ixdefen.file.slm.SLMData;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.j3d.loader.TINScene;
import ixdefen.main.shp.SHPMediator;
import ixdefen.main.sim.SIMMediator;
import ixdefen.main.tin.TINWriteAction;
import ixdefen.net.NetWork;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.FlatTile;
import ixdefen.tin.TINContainer;
import ixdefen.tin.TINCreateDialog;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreateNifDialog;
import ixdefen.tin.TINCreateSimaDialog;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.OptOpt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.RoundNumber;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/*******************************************************************************
* TINを作成する。<BR>
*
*
******************************************************************************/
public class TINCreateAction extends AbstractAction {
	/**
	 * The dialog fields are created the first time they are needed and then reused, so a second
	 * run shows the same dialog again, re-initialised with the current data. Of the constants,
	 * POLYGON_PER_TILE and SEGMENT_PER_TILE size the spatial tiles. BOUNDARY_DIST, OUTSIDE_LENGTH
	 * and BOUNDARY_OFFSET1 drive the placement of dummy points in appendBoundaryPoint.
	 * CLASS_CODE_COUNT bounds every class-code array, so codes run from 0 to 9999.
	 */
	private static final long serialVersionUID = 1L;
	/*** 標準の作成メニュー名 TIN作成。	***/
	public static final String MENU_NAME = "TIN作成";
	/*** TIN作成ダイアログボックス。	***/
	private TINCreateDialog tinCreateDialog;
	/*** TIN作成基準点ダイアログボックス。	***/
	private TINCreateSimaDialog tinCreateSimaDialog;
	/*** TIN作成nifダイアログボックス。	***/
	private TINCreateNifDialog tinCreateNifDialog;
	/*** TIN作成S57ダイアログボックス。	***/
	private S57CreateTinDialog s57CreateTinDialog;
	/*** TIN作成SHPダイアログボックス。	***/
	private SHPCreateTinDialog shpCreateTinDialog;
	/*** Tileの三角数。	***/
	private static final int POLYGON_PER_TILE = 1000;
	/*** Segmentのタイルの線分数。	***/
	private static final int SEGMENT_PER_TILE = 10;
	/*** 作成範囲を拡張もれたX,Y点からの長さ。	***/
	private static final double BOUNDARY_OFFSET0 = 10;
	/*** BOUNDARY周辺の線分を探す距離。	***/
	private static final double BOUNDARY_OFFSET1 = 50;
	/*** BOUNDARY周辺で拡張可との許容距離。	***/
	private static final double BOUNDARY_NEAR = 0.8;
	/*** 境界からの距離がこれ未満の端点は扱わない。	***/
	private static final double BOUNDARY_DIST = 1.0;
	/*** 外側に出す線分の長さ（端点からの）。	***/
	private static final double OUTSIDE_LENGTH = 10;
	/*** 外側に出せるか具合：未調査。	***/
	private static final byte OUTSIDE_YET = 0;
	/*** 外側に出せるか具合：内側。	***/
	private static final byte OUTSIDE_IN = 1;
	/*** 外側に出せるか具合：外側。	***/
	private static final byte OUTSIDE_OUT = 2;
	/*** TinScene作成時にopeType。	***/
	private static final int TIN_CONTAINER_TYPE = 0;
	/*** 要素コードの種類数。	***/
	private static final int CLASS_CODE_COUNT = 10000;
	/*** layerCode 10000。 ***/
	private static final int LAYER_CODE_COUNT = 10000;
	/*** 標高データの小数部3桁。 ***/
	private static final int DECIMAL_PLACE_3 = 3;
	/*** 標準の作成メニュー名。***/
	private String menuName;
	/*** オプションキータイプ。 ***/
	private int optKeyType;
	/*** アプリケーションのmediator。***/
	private AppMediator appMediator;

	/*****************************************************************************
	* コンストラクタ。<BR>
	* @param appMediator0
	*****************************************************************************/
	public TINCreateAction(final AppMediator appMediator0) {
		// The display name gets "..." appended. The key type is taken from the global AppOpt
		// value, and every switch in this class branches on it.
		super(MENU_NAME + "...");
		this.menuName = MENU_NAME;
		this.optKeyType = AppOpt.getOptKeyType();
		this.appMediator = appMediator0;
	}

	/*****************************************************************************
	* コンストラクタ。<BR>
	*****************************************************************************/
	public TINCreateAction(final int optKeyType0, final String menuName0, final AppMediator appMediator0) {
		// Lets the caller fix the key type and menu name instead of reading the global AppOpt key
		// type. The SLM steps in createTinForRegion still read AppOpt.getOptKeyType() directly.
		super(menuName0 + "...");
		this.menuName = menuName0;
		this.optKeyType = optKeyType0;
		this.appMediator = appMediator0;
	}

	/*****************************************************************************
	* アクションが実行された時に呼ばれるメソッド。<BR>
	* @param actionEvent 動作を引き起こしたイベントの情報。
	*****************************************************************************/
	@Override
	public void actionPerformed(final ActionEvent actionEvent) {
		//////////////////////////////////////////////
		LandReport landReport = this.appMediator.getLandReport();
		// Each list is fetched once and reused for the whole dialog phase. A null list is treated
		// the same as an empty one in the presence test below.
		ArrayList dmMediatorList = this.appMediator.getDmMediatorList();
		ArrayList simMediatorList = this.appMediator.getSimMediatorList();
		ArrayList memMediatorList = this.appMediator.getMemMediatorList();
		ArrayList nifMediatorList = this.appMediator.getNifMediatorList();
		ArrayList s57MediatorList = this.appMediator.getS57MediatorList();
		ArrayList slmMediatorList = this.appMediator.getSlmMediatorList();
		ArrayList shpMediatorList = this.appMediator.getShpMediatorList();
		boolean isDataAll = false;
		// isDataAll ends up true if any one of the seven source lists has at least one mediator.
		// The sources do not need to match the key type for this test.
		if (dmMediatorList != null && dmMediatorList.size() > 0) {
			isDataAll = true;
		}
		if (simMediatorList != null && simMediatorList.size() > 0) {
			isDataAll = true;
		}
		if (memMediatorList != null && memMediatorList.size() > 0) {
			isDataAll = true;
		}
		if (nifMediatorList != null && nifMediatorList.size() > 0) {
			isDataAll = true;
		}
		if (s57MediatorList != null && s57MediatorList.size() > 0) {
			isDataAll = true;
		}
		if (slmMediatorList != null && slmMediatorList.size() > 0) {
			isDataAll = true;
		}
		if (shpMediatorList != null && shpMediatorList.size() > 0) {
			isDataAll = true;
		}
		// With no data of any kind, the help dialog is shown and nothing else happens, so no
		// dialog state or thread is created.
		if (!isDataAll) {
			OkHelpDialog.showDialog(
					"TIN作成",
					"データがありません", "TINCreateDialog", this.appMediator.getLandFrame());
			return;
		}
		//////////////////////////////////////////////
		int[] classCount = null;
		int[] nifCount = null;
		// sheetCount drives the DM loops below. It is 0 when no DM sheets are loaded, and then
		// those loops do nothing.
		int sheetCount = dmMediatorList.size();
		//////////////////////////////////////////////
		boolean classCodeBridge = false;
		String[] fileNames = null;
		//////////////////////////////////////////////
		boolean exist3DPoint = false;
		boolean exist3DLine = false;
		//////////////////////////////////////////////
		switch (this.optKeyType) {
			// Shape-file key types. A single file with a 3D point or a 3D line is enough. Key
			// types 2 and 7 are not in this list, so for them both flags stay false when they are
			// passed to the shape dialog later.
			case 3:
			case 5:
			case 42:
			case 44:
			case 45:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 61:
			case 62:
			case 63:
				//SHPデータを調べる。
				int countSHPMediator = shpMediatorList.size();
				for (int isp=0; isp < countSHPMediator; isp++) {
					SHPMediator shpMediator = (SHPMediator)shpMediatorList.get(isp);
					SHPData shpData = shpMediator.getShpData();
					if (shpData.has3DPoint()) {
						exist3DPoint = true;
					}
					if (shpData.has3DLine()) {
						exist3DLine = true;
					}
				}
				if (!exist3DPoint && !exist3DLine) {
					this.appMediator.showWarningDialog(this.menuName, "３次元のシェープデータがありません");
					return;
				}
				break;
			case 4:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				///////////////////////////////
				//DMデータのファイル名
				if (sheetCount > 0) {
					// The names are collected in mediator order, so index i in fileNames matches
					// index i in dmMediatorList. getSelectedSheet relies on this later.
					fileNames = new String[sheetCount];
					for (int is=0; is < sheetCount; is++) {
						fileNames[is] = ((DMMediator)dmMediatorList.get(is)).getDmData().getFileName();
					}
				}
				//要素コードをカウントする 3次元のみ
				classCount = new int[CLASS_CODE_COUNT];
				// classCount is indexed directly by class code. Each sheet adds its 3D counts into
				// the same array, so the result is a total over every sheet.
				for (int is=0; is < sheetCount; is++) {
					DMMediator dmMediator = (DMMediator)dmMediatorList.get(is);
					DMData dmData = dmMediator.getDmData();
					dmData.getClassCodeCount3D(classCount, true, false);
					// Code 8173 is not part of the getClassCodeCount3D result. Its count comes
					// from getClassCodeCount8173, so that the dialog and the later mask can still
					// see it.
					classCount[8173] += dmData.getClassCodeCount8173();
				}
				// classCodeBridge is passed to the DM dialog. It is set when at least one element
				// with class code 2203 exists on any sheet.
				if (classCount[2203] > 0) {
					classCodeBridge = true;
				}
				// Every sheet starts out flagged for create-and-save. The around-sheet branch
				// below may clear the flag on sheets whose neighbours are not open, and
				// createTinForSheets later processes only the flagged sheets.
				for (int is=0; is < sheetCount; is++) {
					DMMediator dmMediator = (DMMediator)dmMediatorList.get(is);
					dmMediator.setCreateSaveTin(true);
				}
				break;
			//////////////////////////////////////////////
			case 40:
			// NIF key types. nifCount uses the same 0–9999 code range as the DM counts, and
			// countElement3D adds the counts of every loaded NIF file into it.
			case 41:
				//nif要素コードの数を数える
				nifCount = new int[10000];
				int countNIFMediator = nifMediatorList.size();
				for (int in=0; in < countNIFMediator; in++) {
					NIFMediator nifMediator = (NIFMediator)nifMediatorList.get(in);
					NIFData nifData = nifMediator.getNifData();
					nifData.countElement3D(nifCount);
				}
				//3次元のnif要素があるか
				boolean nifExist = false;
				// Stops at the first code with a non-zero count. One 3D element of any code is
				// enough to continue.
				for (int ic=0; ic < 10000; ic++) {
					if (nifCount[ic] > 0) {
						nifExist = true;
						break;
					}
				}
				if (!nifExist) {
					this.appMediator.showWarningDialog(
							this.menuName, "３次元データがありません");
					return;
				}
				break;
			default:
				break;
		}
		///////////////////////////////////////////////
		TINCreateInfo tinCreateInfo = new TINCreateInfo(16);
		///////////////////////////////////////////////
		LandFrame landFrame = this.appMediator.getLandFrame();
		// isExtendDm is passed to the DM dialog, which affects how class codes are presented.
		boolean isExtendDm = this.appMediator.isExtendDm();
		// This second switch shows the dialog for the key type and translates the answers into
		// tinCreateInfo options. Option numbers set here (1, 2, 8) and read later (1, 8, 64, 128)
		// are keys shared with TINCreator, checkDataOnTin and saveSheetTinFile.
		switch (this.optKeyType) {
			case 2:
			case 3:
			case 5:
			case 7:
			case 42:
			case 44:
			case 45:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 61:
			case 62:
			case 63:
				// pack and setLocationToCenter run only when the dialog is first built. Later runs
				// keep the dialog's size and position and only call initialize again.
				if (this.shpCreateTinDialog == null) {
					this.shpCreateTinDialog = new SHPCreateTinDialog(this.menuName, landReport);
					this.shpCreateTinDialog.pack();
					this.shpCreateTinDialog.setLocationToCenter(landFrame);
				}
				// Reinitialising each time keeps the point and line choices in step with the shape
				// files loaded now, not those loaded at first use.
				this.shpCreateTinDialog.initialize(exist3DPoint, exist3DLine);
				this.shpCreateTinDialog.setVisible(true);
				if (!this.shpCreateTinDialog.isOK()) {
					return;
				}
				// A restricted region is a square centred on the active panel's reference point.
				// createTinForRegion builds that square from the point without checking it, so a
				// missing point has to be rejected here, before the thread starts.
				if (this.shpCreateTinDialog.isRestrictRegion()) {
					int panelIndex = this.appMediator.getPanelIndex(-1);
					Point3d rp = this.appMediator.getReferencePoint(panelIndex);
					if (rp == null) {
						this.appMediator.showWarningDialog(
								this.menuName,
								"矩形範囲の中心となる参照点が設定されていません");
						return;
					}
				}
				// Option 1 is set for every shape run. Option 8 is added only when lines are
				// targeted and the dialog reports hasVertical. saveSheetTinFile later reads option
				// 8 as its clockwiseHole flag.
				tinCreateInfo.setOption(1, true);
				if (this.shpCreateTinDialog.isTargetLine() && this.shpCreateTinDialog.hasVertical()) {
					tinCreateInfo.setOption(8, true);
				}
				break;
			case 4:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				// The class counts are passed to the constructor only on first use. initialize
				// below gives the dialog the fresh counts, the bridge flag and the file names on
				// every run.
				if (this.tinCreateDialog == null) {
					this.tinCreateDialog = new TINCreateDialog(classCount, isExtendDm, landFrame, this.menuName, true, this.appMediator);
					this.tinCreateDialog.setLocationToCenter(landFrame);
				}
				this.tinCreateDialog.initialize(classCodeBridge, classCount, isExtendDm, fileNames);
				///////////////////////////////////////////////
				this.tinCreateDialog.setVisible(true);
				// Cancelling the dialog returns before any sheet flag changes other than the
				// blanket true set above.
				if (!this.tinCreateDialog.isOK()) {
					return;
				}
				//////////////////////////////////////////////
				this.tinCreateDialog.getOptions(tinCreateInfo);
				//////////////////////////////////////////////
				if (this.tinCreateDialog.isAroundSheet()) {
					if (this.tinCreateDialog.isSheetOne()) {
						if (this.tinCreateDialog.isSaveOne()) {
							// The index comes from the dialog's sheet list, which was built from
							// fileNames in the same order as dmMediatorList.
							int no = this.tinCreateDialog.getSelectedSheet();
							DMMediator dmMediator = (DMMediator)dmMediatorList.get(no);
							File dmFile = dmMediator.getOpenFile();
							String fileName1 = getTinFileName(dmFile);
							boolean success = this.appMediator.showConfirmDialog(
									this.menuName,
									"TIN作成後、次のファイルへ保存します\n" + fileName1);
							if (!success) {
								return;
							}
						}
					} else {
						// An empty report line separates the neighbour warnings that isNextOpened
						// may write during the loop below.
						landReport.report(Reportable.REPORT, "");
						//周辺の図郭のTINファイルを作成（保存する周辺の図郭か）
						int saveCount = 0;
						// When isValidNext is on, a sheet with any unopened neighbour is cleared
						// from create-and-save. isNextOpened is not called at all when isValidNext
						// is off, because of the && short circuit, so every sheet counts.
						for (int id=0; id < sheetCount; id++) {
							DMMediator dmMediator = (DMMediator)dmMediatorList.get(id);
							DMData dmData = dmMediator.getDmData();
							if (this.tinCreateDialog.isValidNext() && !isNextOpened(dmData)) {
								//周辺の図郭が開かれていない
								dmMediator.setCreateSaveTin(false);
							} else {
								saveCount++;
							}
						}
						// If every sheet was cleared, nothing would be saved, so the run stops
						// here with a warning.
						if (saveCount == 0) {
							this.appMediator.showWarningDialog(
									this.menuName, "TIN作成保存する図郭はありません");
							return;
						}
						// The second pass repeats the flag test, so it finds exactly saveCount
						// sheets and fills fileNameSave without gaps.
						String[] fileNameSave = new String[saveCount];
						int count = 0;
						for (int id=0; id < sheetCount; id++) {
							DMMediator dmMediator = (DMMediator)dmMediatorList.get(id);
							if (dmMediator.isCreateSaveTin()) {
								dmMediator.getDmData();
								File dmFile = dmMediator.getOpenFile();
								String fileName1 = getTinFileName(dmFile);
								fileNameSave[count++] = fileName1;
							}
						}
						// The file names are grouped into display lines with " | " as separator,
						// and the lines are then appended under a header that gives the file
						// count.
						String[] fileNameSaveLine = StringUtil.getTableString(fileNameSave, " | ");
						StringBuffer sb = new StringBuffer("TIN作成後、次の" + saveCount + "個のファイルへ保存します");
						for (int il=0; il < fileNameSaveLine.length; il++) {
							sb.append("\n" + fileNameSaveLine[il]);
						}
						// Declining the confirmation returns, but the create-and-save flags
						// cleared above stay cleared.
						boolean success = this.appMediator.showConfirmDialog(
								this.menuName, sb.toString());
						if (!success) {
							return;
						}
					}
				}
				break;
			case 38:
			case 39:
			case 46:
			case 47:
			case 48:
			case 49:
			case 50:
				// SIM key types. Any loaded mem mediator counts as standalone 3D points even
				// before the SIM files are checked.
				boolean fieldExist = false;
				boolean pointExist = false;
				boolean routeExist = false;
				boolean verticalExist = false;
				boolean crossExist = false;
				if (memMediatorList != null && memMediatorList.size() > 0) {
					pointExist = true;
				}
				int simCount = simMediatorList.size();
				//３次元のデータがあるかどうかをみる
				for (int is=0; is < simCount; is++) {
					// The five flags are combined with OR over all SIM files. A kind is offered in
					// the dialog if at least one file has it.
					SIMMediator simMediator = (SIMMediator) simMediatorList.get(is);
					SIMData simData = simMediator.getSimData();
					if (simData.hasField(true)) {
						fieldExist = true;
					}
					if (simData.hasStandalonePoint(true)) {
						pointExist = true;
					}
					if (simData.hasRoute(true)) {
						routeExist = true;
					}
					if (simData.hasVertical()) {
						verticalExist = true;
					}
					if (simData.hasCross()) {
						crossExist = true;
					}
				}
				// The run stops only when none of the five kinds exists in any file.
				if (!fieldExist && !pointExist && !verticalExist && !crossExist && !routeExist) {
					this.appMediator.showWarningDialog(
							this.menuName, "３次元のデータがありません");
					return;
				}
				// The SIM dialog is built once and reinitialised with the current existence flags
				// on each run.
				if (this.tinCreateSimaDialog == null) {
					this.tinCreateSimaDialog = new TINCreateSimaDialog(landFrame, this.menuName, true, this.menuName);
					this.tinCreateSimaDialog.setLocationToCenter(landFrame);
				}
				/////////////////////////////////////////////////////////
				this.tinCreateSimaDialog.initialize(fieldExist, pointExist, routeExist, verticalExist, crossExist);
				///////////////////////////////////////////////
				this.tinCreateSimaDialog.setVisible(true);
				if (!this.tinCreateSimaDialog.isOK()) {
					return;
				}
				/////////////////////////////////////////////////////
				this.tinCreateSimaDialog.getOptions(tinCreateInfo);
				// Options 128 and 64 are set by the SIM dialog's getOptions. createTinForRegion
				// later uses them to send field data and standalone points. Together with route,
				// vertical and cross, they are the five possible inputs, and at least one must be
				// chosen.
				if (!tinCreateInfo.getOption(128)
						&& !tinCreateInfo.getOption(64)
						&& !this.tinCreateSimaDialog.isRoute()
						&& !this.tinCreateSimaDialog.isVertical()
						&& !this.tinCreateSimaDialog.isCross()) {
					this.appMediator.showWarningDialog(
							this.menuName,
							"参照する３次元データが選択されていません");
					return;
				}
				break;
			case 40:
			case 41:
				///////////////////////////////
				ArrayList nifCodeList = new ArrayList(10000);
				// The list has one string for each code with a non-zero count, in ascending code
				// order. For example, codes 12 and 305 give the strings "12" and "305". It relies
				// on nifCount from the first switch, which was filled for the same key types.
				for (int ic=0; ic < 10000; ic++) {
					if (nifCount[ic] > 0) {
						String codeName = "" + ic;
						nifCodeList.add(codeName);
					}
				}
				if (this.tinCreateNifDialog == null) {
					this.tinCreateNifDialog = new TINCreateNifDialog(landFrame, this.menuName, true, this.menuName);
					this.tinCreateNifDialog.setLocationToCenter(landFrame);
				}
				// The dialog is filled with only the codes that exist, so later selections always
				// parse back to codes in 0–9999.
				this.tinCreateNifDialog.initialize(nifCodeList.toArray());
				this.tinCreateNifDialog.show();
				if (!this.tinCreateNifDialog.isOK()) {
					return;
				}
				/////////////////////////////////////////////////////
				this.tinCreateNifDialog.getOptions(tinCreateInfo);
				/////////////////////////////////////////////////////
				break;
			case 43:
				//S57ダイアログボックス
				if (this.s57CreateTinDialog == null) {
					this.s57CreateTinDialog = new S57CreateTinDialog(this.menuName);
					this.s57CreateTinDialog.pack();
					this.s57CreateTinDialog.setLocationToCenter(landFrame);
				}
				// existSlm tells the S57 dialog whether the SLM-related region choice can be
				// offered.
				boolean existSlm = slmMediatorList.size() > 0;
				this.s57CreateTinDialog.initialize(existSlm);
				this.s57CreateTinDialog.setVisible(true);
				if (!this.s57CreateTinDialog.isOK()) {
					return;
				}
				// Option 2 is added only when the dialog's remove-flat choice is on. Option 1 is
				// set for every S57 run.
				if (this.s57CreateTinDialog.isRemoveFlat()) {
					tinCreateInfo.setOption(2, true);
				}
				tinCreateInfo.setOption(1, true);
				break;
			default:
				break;
		}
		//////////////////////////////////////////////
		boolean[] classExistDm = new boolean[CLASS_CODE_COUNT];
		// The masks are indexed by class code. For the NIF key types the first mask stays all
		// false, and for all other key types both masks stay all false.
		boolean[] classExistNif = new boolean[10000];
		switch (this.optKeyType) {
			case 4:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				// Three ways to choose DM codes: an explicit code list, contour codes only, or
				// every code that exists.
				if (this.tinCreateDialog.isUseCodeList()) {
					// getSelectedCode fills classExistDm and returns how many codes were chosen.
					// Zero or less means nothing was chosen, so the run stops here.
					if (this.tinCreateDialog.getSelectedCode(classExistDm) <= 0) {
						this.appMediator.showWarningDialog(
								this.menuName, "参照する要素が選択されていません");
						return;
					}
				} else if (this.tinCreateDialog.isOnlyContour()) {
					// Contour-only mode enables exactly 20 codes, 7101–7108 and 7301–7312, whether
					// or not they exist in the data.
					for (int ic = 7101; ic <= 7108; ic++) {
						classExistDm[ic] = true;
					}
					for (int ic = 7301; ic <= 7312; ic++) {
						classExistDm[ic] = true;
					}
				} else {
					// In all-codes mode, code 8173 is always removed. The later annotation step
					// depends on classExistDm[8173], so in this mode that step is skipped. Code
					// 2203 is removed as well when isExcludeBridge is on.
					if (this.tinCreateDialog.isExcludeBridge()) {
						for (int ic=0; ic < CLASS_CODE_COUNT; ic++) {
							if (classCount[ic] > 0) {
								classExistDm[ic] = true;
							}
						}
						classExistDm[2203] = false;
						classExistDm[8173] = false;
					} else {
						for (int ic=0; ic < CLASS_CODE_COUNT; ic++) {
							if (classCount[ic] > 0) {
								classExistDm[ic] = true;
							}
						}
						classExistDm[8173] = false;
					}
				}
				break;
			case 40:
			case 41:
				// The all option marks every NIF code, including codes that do not exist, which is
				// harmless because only existing elements are sent.
				if (this.tinCreateNifDialog.isAll()) {
					for (int ic=0; ic < 10000; ic++) {
						classExistNif[ic] = true;
					}
				} else {
					Object[] values = this.tinCreateNifDialog.getSelectedValues();
					for (int iv=0; iv < values.length; iv++) {
						// The selected values are the code strings built above, so parseInt gives
						// back the original index.
						int code = Util.parseInt((String)values[iv]);
						classExistNif[code] = true;
					}
				}
				break;
			default:
				break;
		}
		//////////////////////////////////////////////
		this.appMediator.messageToStatusbar(null);
		this.appMediator.deleteTIN(0, null, 1);
		this.appMediator.popReportPanel();
		//////////////////////////////////////////////
		final boolean[] classExistDmFinal = classExistDm;
		final boolean[] classExistNifFinal = classExistNif;
		final TINCreateInfo tinCreateInfoFinal = tinCreateInfo;
		Runnable createTinRunnable = new Runnable() {
			@Override
			public void run() {
				runProcess(tinCreateInfoFinal, classExistDmFinal, classExistNifFinal);
			}
		};
		// The build runs on a separate thread, so actionPerformed returns at once. The dialog
		// fields read by the worker must not be changed by another run started while this one is
		// still working.
		Thread createTinThread = new Thread(createTinRunnable);
		createTinThread.start();
	}

	/*************************************************************************
	* カーソルを砂時計にしてTIN作成を実行。
	*
	* @param tinCreateInfo0 TIN作成情報。
	* @param classExistDm0 対象とするDM要素コード。
	* @param classExistNif0 対象とするnif要素コード。
	*************************************************************************/
	private void runProcess(final TINCreateInfo tinCreateInfo0, final boolean[] classExistDm0,
				final boolean[] classExistNif0) {
		// The frame's current cursor is saved so that the finally block can restore it whatever
		// happens in the build.
		LandFrame landFrame = this.appMediator.getLandFrame();
		Cursor cursor0 = landFrame.getCursor();
		Cursor cursor1 = new Cursor(Cursor.WAIT_CURSOR);
		landFrame.setCursor(cursor1);

		// Only OutOfMemoryError is handled. Other throwables still end the thread, but the finally
		// block restores the cursor first.
		try {
			createTinForSheets(tinCreateInfo0, classExistDm0, classExistNif0);

		} catch (java.lang.OutOfMemoryError exception0) {
			//ヒープ不足の場合の処理
			System.gc();
			// After the heap runs out, the report gets a warning and a separator and a dialog is
			// shown, so the user knows the run stopped instead of finishing.
			LandReport landReport = this.appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + this.menuName + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			this.appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			// Runs on success, after an OutOfMemoryError and after any other throwable.
			landFrame.setCursor(cursor0);
		}
	}

	/*************************************************************************
	* TIN作成処理実行。
	*
	* @param tinCreateInfo0 TIN作成情報。
	* @param classExistDm0 対象とするDM要素コード。
	* @param classExistNif0 対象とするnif要素コード。
	*************************************************************************/
	private void createTinForSheets(final TINCreateInfo tinCreateInfo0, final boolean[] classExistDm0,
			final boolean[] classExistNif0) {
		// The Performance object is created before any work and reported at the end, so its
		// figures cover every createTinForRegion call in this run.
		Performance performance = new Performance();
		LandReport landReport = this.appMediator.getLandReport();
		//開始
		landReport.report(Reportable.REPORT, this.menuName + "開始...");
		this.appMediator.messageToStatusbar(this.menuName + "開始...");

		// Only the DM key types have per-sheet modes. Every other key type builds one TIN from all
		// data with no, true and "" as the last three arguments.
		switch(this.optKeyType) {
			case 4:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				// One selected sheet (saved if saveOne), every flagged sheet in turn, or one run
				// over everything when around-sheet is off.
				if (this.tinCreateDialog.isAroundSheet()) {
					if (this.tinCreateDialog.isSheetOne()) {
						//1つの図郭を部分保存
						//範囲の決定（図郭の矩形）
						int no = this.tinCreateDialog.getSelectedSheet();
						// The selected sheet's TIN is added to the scene (isAddScene true). It is
						// written to a file only when saveOne is on.
						boolean saveOne = this.tinCreateDialog.isSaveOne();
						//TIN作成と保存を実行
						createTinForRegion(tinCreateInfo0, classExistDm0, classExistNif0, no, saveOne, true, "");
					} else {
						if (this.tinCreateDialog != null) {
							// In batch mode the decimal-place settings are reported once, ahead of
							// the per-sheet runs that use them when saving.
							boolean decimalPlaceDefault = this.tinCreateDialog.isDecimalPlaceDefault();
							boolean decimalPlaceThree = this.tinCreateDialog.isDecimalPlaceThree();
							landReport.report(Reportable.REPORT, "小数点以下2桁目(3桁目が0) = " + decimalPlaceDefault);
							landReport.report(Reportable.REPORT, "小数点以下3桁まで = " + decimalPlaceThree);
						}
						//周辺の図郭を順次実行
						ArrayList dmMediatorList = this.appMediator.getDmMediatorList();
						// The sheets are counted first so that the monitor can show "k/n". For
						// example, with 3 flagged sheets, the second one is labelled "2/3".
						int sheetCount = dmMediatorList.size();
						int countGoing = 0;
						for (int id=0; id < sheetCount; id++) {
							DMMediator dmMediator = (DMMediator)dmMediatorList.get(id);
							if (dmMediator.isCreateSaveTin()) {
								countGoing++;
							}
						}
						// Batch runs save each sheet (isSheetTin true) and do not add anything to
						// the scene (isAddScene false), so the scene is not filled with one TIN
						// per sheet.
						int progressCount = 0;
						for (int id=0; id < sheetCount; id++) {
							DMMediator dmMediator = (DMMediator)dmMediatorList.get(id);
							if (dmMediator.isCreateSaveTin()) {
								progressCount++;
								boolean isDone = createTinForRegion(tinCreateInfo0, classExistDm0, classExistNif0, id, true, false, progressCount + "/" + countGoing);
								// The batch stops at the first sheet that reports failure (too few
								// points, cancel or creation failure). Sheets after it are not
								// processed.
								if (!isDone) {
									break;
								}
							}
						}
					}
				} else {
					//１回だけ全てを実行
					createTinForRegion(tinCreateInfo0, classExistDm0, classExistNif0, -1, false, true, "");
				}
				break;
			default:
				// One pass over all sources for the key type, with no sheet index and the result
				// added to the scene.
				createTinForRegion(tinCreateInfo0, classExistDm0, classExistNif0, -1, false, true, "");
				break;
		}
		///////////////////////////////////////////////////
		performance.report(landReport);
		//終了
		landReport.report(Reportable.REPORT, this.menuName + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		this.appMediator.messageToStatusbar(this.menuName + "終了");
		this.appMediator.showReportLastRow();
	}

	/*************************************************************************
	* TIN作成処理実行（指定図郭で 図郭枠か三次元範囲か）
	* @param no DMのシートナンバ（-1は全体）
	* @param isSheetTin シートに対するTinファイルを自動保存
	* @param isAddScene 作成したTINをシーンに追加する
	* @param countStr モニタに表示する進捗文字列
	* @return true:作成できた
	*************************************************************************/
	private boolean createTinForRegion(final TINCreateInfo tinCreateInfo0, final boolean[] classExistDm0,
			final boolean[] classExistNif0, final int no,
			final boolean isSheetTin, final boolean isAddScene, final String countStr) {
		LandReport landReport = this.appMediator.getLandReport();
		//////////////////////////////////////////////
		ArrayList dmMediatorList = this.appMediator.getDmMediatorList();
		int sheetCount = dmMediatorList.size();
		//SIM
		ArrayList simMediatorList = this.appMediator.getSimMediatorList();
		int countSIMMediator = simMediatorList.size();
		//Nif
		ArrayList nifMediatorList = this.appMediator.getNifMediatorList();
		int countNIFMediator = nifMediatorList.size();
		//S57
		ArrayList s57MediatorList = this.appMediator.getS57MediatorList();
		int countS57Mediator = s57MediatorList.size();
		//SLM
		ArrayList slmMediatorList = this.appMediator.getSlmMediatorList();
		int countSLMMediator = slmMediatorList.size();
		ArrayList shpMediatorList = this.appMediator.getShpMediatorList();
		int countSHPMediator = shpMediatorList.size();
		//////////////////////////////////////////////
		String dmFileName = "";
		//作成範囲を格納。Ｎｕｌｌの場合は全体。
		Rect2d region = null;
		// region stays null unless a restriction applies, and null means "use everything". This
		// switch lists key type 7, unlike the first switch in actionPerformed, because the shape
		// dialog is also shown for 7.
		switch (this.optKeyType) {
			case 3:
			case 5:
			case 7:
			case 42:
			case 44:
			case 45:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 61:
			case 62:
			case 63:
				if (this.shpCreateTinDialog.isRestrictRegion()) {
					int panelIndex = this.appMediator.getPanelIndex(-1);
					Point3d referencePoint = this.appMediator.getReferencePoint(panelIndex);
					// The square has side getRectSize, centred on the reference point. For
					// example, a point at (1000, 2000) with size 200 gives (900, 1900)–(1100,
					// 2100).
					double hw = this.shpCreateTinDialog.getRectSize() / 2;
					region = new Rect2d(
							referencePoint.x - hw,
							referencePoint.y - hw,
							referencePoint.x + hw,
							referencePoint.y + hw);
				}
				break;
			case 4:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				//作成範囲を取り出し
				if (no >= 0) {
					DMMediator dmMediator = (DMMediator)dmMediatorList.get(no);
					DMData dmData = dmMediator.getDmData();
					dmFileName = dmData.getFileName();
					double sheetOffset = this.tinCreateDialog.getSheetOffset();
					Rect2d sheetRegion = dmData.getSheetRect();
					// Half the sheet width and height are taken from the sheet frame before the
					// offset is applied, so each quadrant is a quarter of the sheet plus the
					// offset margin.
					double sheetWidth = (sheetRegion.maxX - sheetRegion.minX) / 2;
					double sheetHeight = (sheetRegion.maxY - sheetRegion.minY) / 2;
					//基本の範囲はマージンをとった範囲
					region =
							new Rect2d(
									sheetRegion.minX - sheetOffset,
									sheetRegion.minY - sheetOffset,
									sheetRegion.maxX + sheetOffset,
									sheetRegion.maxY + sheetOffset);
					// For example, with a sheet of 0..400 by 0..300 and offset 10, the base region
					// is (-10, -10)–(410, 310). Left-top then becomes (-10, 140)–(210, 310). The
					// regionLabel strings are only built and are not used for output.
					if (this.tinCreateDialog.isSheetOne()) {
						if (this.tinCreateDialog.isSheetLT()) {
							region.maxX -= sheetWidth;
							region.minY += sheetHeight;
							String regionLabel = " 図郭指定 " + dmFileName + " 左上 オフセット=" + Fmt.fmt(sheetOffset, 1);
						} else if (this.tinCreateDialog.isSheetRT()) {
							region.minX += sheetWidth;
							region.minY += sheetHeight;
							String regionLabel = " 図郭指定 " + dmFileName + " 右上 オフセット=" + Fmt.fmt(sheetOffset, 1);
						} else if (this.tinCreateDialog.isSheetLB()) {
							region.maxX -= sheetWidth;
							region.maxY -= sheetHeight;
							String regionLabel = " 図郭指定 " + dmFileName + " 左下 オフセット=" + Fmt.fmt(sheetOffset, 1);
						} else if (this.tinCreateDialog.isSheetRB()) {
							region.minX += sheetWidth;
							region.maxY -= sheetHeight;
							String regionLabel = " 図郭指定 " + dmFileName + " 右下 オフセット=" + Fmt.fmt(sheetOffset, 1);
						} else {
							String regionLabel = " 図郭指定 " + dmFileName + " 全体 オフセット=" + Fmt.fmt(sheetOffset, 1);
						}
					} else {
						String regionLabel = " 全図郭(すべての図郭についてファイルに保存する " + dmFileName + " オフセット=" + Fmt.fmt(sheetOffset, 1);
					}
				}
				break;
			case 43:
				//SLMファイルもある場合はS57の範囲に規定する。
				if (countS57Mediator > 0 && countSLMMediator > 0 && this.s57CreateTinDialog.isRestrictRegion()) {
					//S57を規定
					Rect3d bounding3 = new Rect3d();
					// Used only when both S57 and SLM data are loaded and the dialog asks for a
					// restriction. The TIN is then confined to the combined S57 box, so the SLM
					// data outside it is cut off.
					for (int is=0; is < countS57Mediator; is++) {
						S57Mediator s57Mediator = (S57Mediator)s57MediatorList.get(is);
						S57Data s57Data = s57Mediator.getS57Data();
						Rect3d rect3 = s57Data.getBoundingBox();
						bounding3.union(rect3);
					}
					//規定範囲を作る
					double offset = this.s57CreateTinDialog.getOffset();
					// A negative offset is clamped to 0, so the region never shrinks below the S57
					// box.
					if (offset < 0) {
						offset = 0;
					}
					region =
							new Rect2d(
									bounding3.minX - offset,
									bounding3.minY - offset,
									bounding3.maxX + offset,
									bounding3.maxY + offset);
				}
				break;
			default:
				break;
		}
		//作成範囲の外接矩形と点数
		Rect3d bounding = new Rect3d();
		// bounding and countPoint size the spatial tiles and the TINCreator. countPoint is an
		// estimate taken from whole files or sheets, made before the masks and region filter
		// anything out.
		int countPoint = 0;
		boolean line = false;
		boolean point = false;
		switch (this.optKeyType) {
			case 3:
			case 5:
			case 7:
			case 42:
			case 44:
			case 45:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 61:
			case 62:
			case 63:
				// A file is counted when it has a kind that is targeted. Because && binds tighter
				// than ||, the test reads (point and has3DPoint) or (line and has3DLine).
				point = this.shpCreateTinDialog.isTargetPoint();
				line = this.shpCreateTinDialog.isTargetLine();
				for (int is=0; is < countSHPMediator; is++) {
					SHPMediator shpMediator = (SHPMediator)shpMediatorList.get(is);
					SHPData shpData = shpMediator.getShpData();
					if (point && shpData.has3DPoint() || line && shpData.has3DLine()) {
						Rect3d shapeBounding = shpData.getBoundingBox();
						bounding.union(shapeBounding);
						countPoint += shpData.getVertexCount();
					}
				}
				// With a region, its XY limits replace the data box while the data's Z range is
				// kept, so the tiles cover exactly the restricted square.
				if (region != null) {
					bounding = new Rect3d(
							region.minX,
							region.minY,
							bounding.minZ,
							region.maxX,
							region.maxY,
							bounding.maxZ
					);
				}

				break;
			case 4:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				// Only sheets whose frame intersects the region add their box and 3D vertex count.
				// With no region, every sheet does.
				for (int is=0; is < sheetCount; is++) {
					DMMediator dmMediator = (DMMediator)dmMediatorList.get(is);
					DMData dmData = dmMediator.getDmData();
					Rect2d sheet = dmData.getSheetRect();
					//範囲と交差しているか
					if (region == null || region.isIntersect(sheet)) {
						Rect3d dmBounding = dmData.getBoundingBox();
						bounding.union(dmBounding);
						countPoint += dmData.getVertexCount(true);
					}
				}
				break;
			case 38:
			case 39:
			case 46:
			case 47:
			case 48:
			case 49:
			case 50:
				for (int is=0; is < countSIMMediator; is++) {
					SIMMediator simMediator = (SIMMediator)simMediatorList.get(is);
					SIMData simData = simMediator.getSimData();
					Rect3d simBounding = simData.getBoundingBox();
					bounding.union(simBounding);
					countPoint += simData.getPointCount();
				}
				//DMも含める
				if (OptOpt.optionSetouchi()) {
					for (int is=0; is < sheetCount; is++) {
						DMMediator dmMediator = (DMMediator)dmMediatorList.get(is);
						DMData dmData = dmMediator.getDmData();
						Rect3d dmBounding = dmData.getBoundingBox();
						bounding.union(dmBounding);
						countPoint += dmData.getVertexCount(true);
					}
				}
				break;
			case 40:
			case 41:
				for (int in=0; in < countNIFMediator; in++) {
					NIFMediator nifMediator = (NIFMediator)nifMediatorList.get(in);
					NIFData nifData = nifMediator.getNifData();
					Rect3d nifBounding = nifData.getBoundingBox();
					bounding.union(nifBounding);
					countPoint += nifData.countPoint3D();
				}
				break;
			case 43:
				for (int is=0; is < countS57Mediator; is++) {
					S57Mediator s57Mediator = (S57Mediator)s57MediatorList.get(is);
					S57Data s57Data = s57Mediator.getS57Data();
					Rect3d s57Bounding = s57Data.getBoundingBox();
					bounding.union(s57Bounding);
					countPoint += s57Data.getPointCount();
				}
				break;
			default:
				break;
		}
		// This step reads the global key type rather than this.optKeyType, so for an instance
		// built with the second constructor, SLM data is included only when the global key is 43.
		switch (AppOpt.getOptKeyType()) {
			case 43:
				for (int is=0; is < countSLMMediator; is++) {
					SLMMediator slmMediator = (SLMMediator)slmMediatorList.get(is);
					SLMData slmData = slmMediator.getSlmData();
					Rect3d slmBounding = slmData.getBoundingBox();
					bounding.union(slmBounding);
					countPoint += slmData.getPointCount();
				}
				break;
			default:
				break;
		}
		// At least three points are needed for one triangle. With fewer, the run stops before any
		// tile or creator is built, and false stops a batch in createTinForSheets.
		if (countPoint < 3) {
			landReport.report(Reportable.WARNING, "3次元の点の数が" + countPoint + "なので、TINを作成する事ができません");
			landReport.report(Reportable.SEPARATOR, null);
			return false;
		}
		//「処理範囲を選択」
		Rect2d area = new Rect2d(bounding.minX, bounding.minY, bounding.maxX, bounding.maxY);
		//////////////////////////////////////////////////
		CheckSegmentTile checkSegmentTile =
				new CheckSegmentTile(area, countPoint, SEGMENT_PER_TILE);
		//////////////////////////////////////////////////
		switch(this.optKeyType) {
			case 4:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				for (int is=0; is < sheetCount; is++) {
					DMMediator dmMediator = (DMMediator)dmMediatorList.get(is);
					DMData dmData = dmMediator.getDmData();
					Rect2d sheet = dmData.getSheetRect();
					//範囲と交差しているか
					if (region == null || region.isIntersect(sheet)) {
						// Whether coastlines count as outskirts follows the DM dialog when it
						// exists, and defaults to false otherwise.
						dmData.sendNotOutskirtsPolylineToProcessor(checkSegmentTile, true, this.tinCreateDialog != null ? this.tinCreateDialog.isCoastlineOutskirts() : false);
					}
				}
				break;
			default:
				break;
		}
		//TINCreator作成
		TINCreator tinCreator = new TINCreator(area, countPoint, tinCreateInfo0);
		// The creator also gets the region, so the triangulation is limited to it even though
		// whole sheets that only cross its edge were fed in.
		if (region != null) {
			tinCreator.setRestrictRectangle(region);
		}
		// flatTile may be null. When it is not, the DM branch also sends each sheet's flat
		// polylines into it.
		FlatTile flatTile = tinCreator.getFlatTile();
		///////////////////////////////////////////////////
		switch(this.optKeyType) {
			case 3:
			case 5:
			case 7:
			case 42:
			case 44:
			case 45:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 61:
			case 62:
			case 63:
				CheckSegmentTile checkSegmentTileSHP = null;
				double ignoreSameDistance = 0;
				double ignoreSameDistanceSq = 0;
				double ignoreZ = 0;
				// Near-point filtering applies only to shape points. It needs an index of the 3D
				// shape lines, and if there are no such lines makeCheckSegmentTile returns null
				// and the index stays null. The distance is squared once here, for example 0.5
				// becomes 0.25, so distances can be compared without a square root.
				if (this.shpCreateTinDialog.isIgnoreNear()) {
					//距離が近い点で、Ｚが違う場合を排除。
					checkSegmentTileSHP = makeCheckSegmentTile();
					ignoreSameDistance = this.shpCreateTinDialog.getIgnoreDistance();
					ignoreSameDistanceSq = ignoreSameDistance * ignoreSameDistance;
					ignoreZ = this.shpCreateTinDialog.getIgnoreElevation();
				}
				for (int is=0; is < countSHPMediator; is++) {
					SHPMediator shpMediator = (SHPMediator)shpMediatorList.get(is);
					SHPData shpData = shpMediator.getShpData();
					if (point) {
						shpData.send3DPointToTinCreator(tinCreator, checkSegmentTileSHP, ignoreSameDistance, ignoreSameDistanceSq, ignoreZ);
					}
					if (line) {
						shpData.send3DPolylineToProcessor(tinCreator);
					}
				}
				break;
			case 4:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				//DM作図優先度
				DMTinPriorityCsv tinPriority = new DMTinPriorityCsv();
				// If the priority CSV cannot be read, tinPriority is set to null and
				// sendPolylineToTinCreator gets no priority table. When it is read, the priorities
				// are reported before the polylines are sent.
				boolean opened = tinPriority.readCsvFile(landReport);
				if (opened) {
					//優先度をレポートする
					reportPriorityDm(tinPriority, classExistDm0, region, landReport);
				} else {
					tinPriority = null;
				}
				// A value of 0 means the short-segment handling is off. A length is set only when
				// the dialog exists and that option is checked.
				double shortSegmentLine = 0;
				if (this.tinCreateDialog != null && this.tinCreateDialog.isShortSegment()) {
					shortSegmentLine = this.tinCreateDialog.getShortSegment();
				}
				boolean ignoreHiddenContour = this.tinCreateDialog.isIgnoreHiddenContour();
				boolean coastLineOutskirts = this.tinCreateDialog.isCoastlineOutskirts();
				// getSHRid makes only the first sheet that intersects the region set the contour
				// step in tinCreateInfo. Later sheets do not override it.
				boolean getSHRid = true;
				for (int is=0; is < sheetCount; is++) {
					DMMediator dmMediator = (DMMediator)dmMediatorList.get(is);
					DMData dmData = dmMediator.getDmData();
					//範囲と交差しているか
					if (region == null || region.isIntersect(dmData.getSheetRect())) {
						//Polylineを送る。
						dmData.sendPolylineToTinCreator(classExistDm0, ignoreHiddenContour, coastLineOutskirts, tinPriority, shortSegmentLine, checkSegmentTile, tinCreator);
						dmData.sendPointToTinCreator(classExistDm0, tinCreator);
						// Annotations are sent only when code 8173 is in the mask. That happens
						// only through the code-list mode, because the other DM modes clear it.
						if (classExistDm0[8173]) {
							dmData.sendAnnotationToProcessor(tinCreator);
						}
						//冗長な線の除去。
						if (flatTile != null) {
							//平面のPolylineを送信
							dmData.sendFlatPolylineToProcessor(flatTile);
						}
						//最初の図郭の主曲線間隔を使う
						if (getSHRid) {
							// The contour step is written into tinCreateInfo, which TINCreator
							// already holds from its constructor, so the value is set before
							// createTIN runs.
							tinCreateInfo0.setContourStep(dmData.getContourStepMain());
							getSHRid = false;
						}
					}
				}
				break;
			case 38:
			case 39:
			case 46:
			case 47:
			case 48:
			case 49:
			case 50:
				for (int is=0; is < countSIMMediator; is++) {
					SIMMediator simMediator = (SIMMediator)simMediatorList.get(is);
					SIMData simData = simMediator.getSimData();
					///////////////////////////
					if (tinCreateInfo0.getOption(128)) {
						// Options 128 and 64 come from the SIM dialog. The route, vertical and
						// cross choices are read from the dialog itself. checkDataOnTin repeats
						// the same selection.
						simData.send3DFieldToProcessor(tinCreator);
					}
					if (tinCreateInfo0.getOption(64)) {
						simData.send3DPointToProcessor(tinCreator);
					}
					if (this.tinCreateSimaDialog != null && this.tinCreateSimaDialog.isRoute()) {
						//経路
						simData.send3DRouteToProcessor(tinCreator);
					}
					if (this.tinCreateSimaDialog != null && this.tinCreateSimaDialog.isVertical()) {
						simData.sendVerticalToProcessor(tinCreator);
					}
					if (this.tinCreateSimaDialog != null && this.tinCreateSimaDialog.isCross()) {
						//横断
						simData.sendCrossForTin(tinCreator);
					}
				}
				//DMも送る
				if (OptOpt.optionSetouchi()) {
					for (int is=0; is < sheetCount; is++) {
						DMMediator dmMediator = (DMMediator)dmMediatorList.get(is);
						DMData dmData = dmMediator.getDmData();
						dmData.send3DPolylineToProcessor(tinCreator);
						dmData.send3DPointToProcessor(tinCreator);
					}
				}
				break;
			case 43:
				// S57 runs call setOnLandFalse on the creator before any data is sent to it.
				tinCreator.setOnLandFalse();
				for (int is=0; is < countS57Mediator; is++) {
					S57Mediator s57Mediator = (S57Mediator)s57MediatorList.get(is);
					S57Data s57Data = s57Mediator.getS57Data();
					s57Data.send3DPointToProcessor(tinCreator);
					s57Data.send3DPolylineToProcessor(tinCreator);
				}
				break;
			case 40:
			case 41:
				for (int in=0; in < countNIFMediator; in++) {
					NIFMediator nifMediator = (NIFMediator)nifMediatorList.get(in);
					NIFData nifData = nifMediator.getNifData();
					// Both calls get the NIF code mask, so only the chosen codes reach the
					// creator.
					nifData.sendPolylineToProcessor(classExistNif0, true, tinCreator);
					nifData.sendPointToProcessor(classExistNif0, true, tinCreator);
				}
				break;
			default:
				break;
		}
		// As in the bounding step, SLM data is added according to the global key type.
		switch(AppOpt.getOptKeyType()) {
			case 43:
				for (int is=0; is < countSLMMediator; is++) {
					SLMMediator slmMediator = (SLMMediator)slmMediatorList.get(is);
					SLMData slmData = slmMediator.getSlmData();
					slmData.send3DPointToProcessor(tinCreator);
					slmData.send3DPolylineToProcessor(tinCreator);
				}
				break;
			default:
				break;
		}
		///////////////////////////////////////////////////
		if (tinCreator.getPointCount() < 3) {
			//TINを作るには3点以上必要
			landReport.report(Reportable.WARNING, "TINの頂点となる点の数が " + tinCreator.getPointCount() + " 個なので、TINを作成する事ができません");
			landReport.report(Reportable.SEPARATOR, null);
			return false;
		}
		// This second check uses the points the creator actually accepted, which can be fewer than
		// countPoint after the masks, the region and the near-point filtering.
		landReport.report(Reportable.REPORT, "頂点の数: " + tinCreator.getPointCount());
		//////////////////////////////////////////////////
		if (this.tinCreateDialog != null && this.tinCreateDialog.isConcave() && no == -1) {
			// Dummy boundary points are added only in a whole-data run (no == -1) and only when
			// the DM dialog exists with concave correction on. They must be added before setUp,
			// which builds the structures that createTIN uses.
			appendBoundaryPoint(area, countPoint, classExistDm0, tinCreator, region);
		}
		//Processor作成
		tinCreator.setUp();
		// The segment count is reported after setUp, once the creator's structures exist.
		landReport.report(Reportable.REPORT, "線分の数: " + tinCreator.getSideCount());
		///////////////////////////////////////////////////
		//Monitor
		LandFrame landFrame = this.appMediator.getLandFrame();
		// The monitor title includes the sheet file name and the "k/n" batch label. The monitor
		// watches tinCreator, and a cancel there makes createTIN return false with isCanceled
		// true.
		Monitor monitor = new Monitor(tinCreator, this.menuName + " " + dmFileName + " " + countStr);
		monitor.spawn(landFrame);
		///////////////////////////////////////////////////
		//三角ポリゴンを作成
		TriPointTile tile =
				new TriPointTile(area, countPoint * 2, POLYGON_PER_TILE);
		// The triangle tile is sized at twice the point estimate, matching the roughly 2n
		// triangles of a planar triangulation of n points.
		boolean success = tinCreator.createTIN(tile);
		///////////////////////////////////////////////////
		if (!success) {
			// Cancel and failure get different warnings, but both clear the on-TIN result lists
			// and return false.
			if (tinCreator.isCanceled()) {
				//キャンセル
				landReport.report(Reportable.WARNING, "TIN作成がキャンセルされました");
			} else {
				landReport.report(Reportable.WARNING, "TIN作成に失敗しました");
			}
			this.appMediator.setTinResult(null, null, null, null);
			return false;
		}
		///////////////////////////////////////////////////
		tinCreator.delete();
		///////////////////////////////////////////////////////
		switch (this.optKeyType) {
			default:
				// The order is: report statistics, optionally save the sheet file, call endAdd,
				// then optionally add the tile to the scene and list data on the TIN. The sheet
				// file is written before endAdd is called on the tile.
				TriPointTile tile00 = tile;
				TriPointUtil.reportAboutCreateTin(tile00, landReport);
				//１図郭を単独自動保存する
				if (no >= 0 && isSheetTin) {
					//図郭内形状を保存範囲とする
					saveSheetTinFile(no, tinCreateInfo0, tile00);
				}
				// The sheet TIN is saved only in per-sheet runs (no ≥ 0 with isSheetTin). It is
				// clipped to the sheet frame in saveSheetTinFile, not to the region grown by the
				// offset.
				tile00.endAdd();
				//TinSceneを追加する
				if (isAddScene) {
					// The TIN is always registered under option key 0.
					addSceneGraph(0, tile, this.optKeyType, this.appMediator);
					//TINに対してポイント上の要素を列挙する
					TriPointTile tile0 = tile;
					//////////////////////////////////////////////////////////////
					if (this.tinCreateDialog != null) {
						//DM
						if (this.tinCreateDialog.isListupOn()) {
							// When the DM dialog exists its listup choice decides. Otherwise the
							// SIM dialog's choice decides, and with neither dialog the check
							// always runs.
							checkDataOnTin(tinCreateInfo0, tile0, classExistDm0, region);
						}
					} else if (this.tinCreateSimaDialog != null) {
						//Sima
						if (this.tinCreateSimaDialog.isListupOn()) {
							checkDataOnTin(tinCreateInfo0, tile0, classExistDm0, region);
						}
					} else {
						checkDataOnTin(tinCreateInfo0, tile0, classExistDm0, region);
					}
				}
				///////////////////////////////////////////////////////
				break;
		}
		return true;
	}

	/*****************************************************************************
	* TINからTinSceneを作り、シーングラフとTINMediatorを追加する。
	*****************************************************************************/
	public static void addSceneGraph(
			final int optionKey,
			final TINContainer tile,
			final int optKeyType0,
			final AppMediator appMediator) {
		// シーングラフを追加する
		Vector3d offsetVector = appMediator.getOffsetVector();
		// Key type 43 lowers the TIN by 0.5 and draws from four elevation-band lists. Every other
		// key type draws from the 36 standard lists. Empty or null lists are skipped, so no empty
		// groups are added.
		boolean isNormal = true;
		TINScene tinScene = new TINScene();
		switch (optKeyType0) {
			case 43:
				//高さを変える
				tinScene.setElevOffset(-0.5);
				//標高区分ごとのリストを使う
				isNormal = false;
				break;
			default:
				break;
		}
		// The parameter type is TINContainer, but the lists are only reachable on TriPointTile, so
		// passing any other container throws ClassCastException.
		TriPointTile tile0 = (TriPointTile)tile;
		if (isNormal) {
			for (int ku=0; ku < 36; ku++) {
				ArrayList triPointArrayList = tile0.getTriPointList(ku);
				if (triPointArrayList != null) {
					if (triPointArrayList.size() != 0) {
						tinScene.addTriPoint(
								triPointArrayList, ku, TIN_CONTAINER_TYPE, offsetVector);
					}
				}
			}
		} else {
			for (int ku=0; ku < 4; ku++) {
				ArrayList triPointArrayList = tile0.getTriPointListElev(ku);
				if (triPointArrayList != null) {
					if (triPointArrayList.size() != 0) {
						tinScene.addTriPoint(
								triPointArrayList, ku, TIN_CONTAINER_TYPE, offsetVector);
					}
				}
			}
		}
		// The scene group is made visible and compiled while still detached, and is then added to
		// the trunk scene.
		tinScene.setVisible(true);
		//コンパイルをする
		tinScene.getSceneGroup().compile();
		/////////////////////////////////////////////////////////////////////
		appMediator.getTrunkScene().addTinGroup(tinScene.getSceneGroup());
		// The offset code is derived from the elevation offset chosen above (-0.5 for key 43) and
		// is passed on to the operation tree node.
		int optCodeTin = TINMediator.getOffsetCode(tinScene.getElevOffset());
		// The mediator owns both the triangle tile and the scene, which ties the data to what is
		// displayed. It is registered under optionKey and then given a tree node.
		TINMediator tinMediator = new TINMediator(tile0,
				tinScene, 1, "地図から作成", null, appMediator);
		appMediator.addTinMediator(optionKey, tinMediator);
		//////////////////////// TREE
		DataManager dataManager = appMediator.getDataManager();
		// createOperatoinTree builds the node with the shared tree model, and the data manager
		// inserts it under optionKey.
		dataManager.addTinNode(optionKey, tinMediator.createOperatoinTree(optionKey, dataManager.getDefaultTreeModel(), optCodeTin, false));
		/////////////////////////////////////////////////////////////////////
	}

	/*****************************************************************************
	* TIN上に点があるかのチェック
	*
	* @param tinCreateInfo0 TIN作成情報
	* @param tile 作成したTIN
	* @param classExistDm0 選択された要素コード配列
	* @param region 作成範囲（nullは全体）
	*****************************************************************************/
	private void checkDataOnTin(
			 final TINCreateInfo tinCreateInfo0,
			 final TriPointTile tile,
			 final boolean[] classExistDm0, final Rect2d region) {
		// The checker takes the new tile and the region, so only data inside the region is
		// considered when region is not null.
		OnTinChecker onTinChecker = new OnTinChecker(tile, region);
		// Only the DM and SIM key types send data. For every other key type nothing is sent to the
		// checker before its lists are read.
		switch(this.optKeyType) {
			case 4:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				ArrayList dmMediatorList = this.appMediator.getDmMediatorList();
				int sheetCount = dmMediatorList.size();
				for (int is=0; is < sheetCount; is++) {
					DMMediator dmMediator = (DMMediator)dmMediatorList.get(is);
					DMData dmData = dmMediator.getDmData();
					//範囲と交差しているか
					if (region == null || region.isIntersect(dmData.getSheetRect())) {
						// DM polylines are checked only when option 1 is set. Masked 3D points of
						// intersecting sheets are always sent.
						if (tinCreateInfo0.getOption(1)) {
							dmData.send3DPolylineToProcessor(onTinChecker, classExistDm0, false, false, false, null);
						}
						dmData.send3DPointToProcessor(onTinChecker, classExistDm0);
					}
				}
				break;
			case 38:
			case 39:
			case 46:
			case 47:
			case 48:
			case 49:
			case 50:
				ArrayList simMediatorList = this.appMediator.getSimMediatorList();
				int countSIMMediator = simMediatorList.size();
				for (int is=0; is < countSIMMediator; is++) {
					SIMMediator simMediator = (SIMMediator)simMediatorList.get(is);
					SIMData simData = simMediator.getSimData();
					//３次元を送る
					if (tinCreateInfo0.getOption(128)) {
						// The SIM inputs follow the same choices used to build the TIN. Cross
						// sections go through sendCrossToProcessor here instead of the
						// sendCrossForTin used during creation.
						simData.send3DFieldToProcessor(onTinChecker);
					}
					if (tinCreateInfo0.getOption(64)) {
						simData.send3DPointToProcessor(onTinChecker);
					}
					if (this.tinCreateSimaDialog != null &&
							this.tinCreateSimaDialog.isRoute()) {
						simData.send3DRouteToProcessor(onTinChecker);
					}
					if (this.tinCreateSimaDialog != null &&
							this.tinCreateSimaDialog.isVertical()) {
						simData.sendVerticalToProcessor(onTinChecker);
					}
					if (this.tinCreateSimaDialog != null &&
							this.tinCreateSimaDialog.isCross()) {
						simData.sendCrossToProcessor(onTinChecker);
					}
				}
				break;
			default:
				break;
		}
		///////////////////////////////////////////////
		ArrayList pointList = onTinChecker.getPointList();
		// Each source list runs in parallel with its result list, and the mediator receives all
		// four in one call.
		ArrayList pointSourceList = onTinChecker.getPointSource();
		ArrayList segmentList = onTinChecker.getSegmentList();
		ArrayList segmentSourceList = onTinChecker.getSegmentSource();
		//////////////////////////////////////////////////////////////
		this.appMediator.setTinResult(
				pointList,
				pointSourceList,
				segmentList,
				segmentSourceList);
		//////////////////////////////////////////////////////////////
	}

	/***********************************************************
	* TINの凹みを補正する。等高線の端点から外側に延長した位置にダミー点を追加する。
	*
	* @param area エリア範囲
	* @param countPoint 現在のエリア内の点数
	* @param classExistDm0 選択された要素コード配列
	* @param tinCreator 点を追加するTINCreator
	* @param region 作成範囲（nullは全体）
	********************************************************/
	private void appendBoundaryPoint(final Rect2d area, final int countPoint,
			final boolean[] classExistDm0, final TINCreator tinCreator, final Rect2d region) {
		// Four indexes over the same area. boundaryChecker holds every non-deleted polyline. The
		// network holds only contour polylines, whose free ends are the candidates. segmentChecker
		// holds non-contour polylines except codes 7521 and 9999. pointChecker holds non-deleted
		// points.
		HoriChecker boundaryChecker = new HoriChecker(area, countPoint, true);
		HoriChecker segmentChecker = new HoriChecker(area, countPoint, true);
		PointChecker pointChecker = new PointChecker(area, countPoint, SEGMENT_PER_TILE);
		NetWork network = new NetWork(area, countPoint, SEGMENT_PER_TILE);
		////////////////////////////////////////////////////
		ArrayList dmMediatorList = this.appMediator.getDmMediatorList();
		for (int is=0; is < dmMediatorList.size(); is++) {
			DMMediator dmMediator = (DMMediator)dmMediatorList.get(is);
			DMData dmData = dmMediator.getDmData();
			//範囲と交差しているか
			if (region == null || region.isIntersect(dmData.getSheetRect())) {
				////////////////////////////////////////////
				Object[] elements = dmData.getElementArray();
				int length = elements.length;
				for (int ie=0; ie < length; ie++) {
					if (elements[ie] instanceof DMPolyline) {
						DMPolyline polyline = (DMPolyline)elements[ie];
						if (polyline.isDeleted()) {
							continue;
						}
						boundaryChecker.addPolyline(
								polyline.getCount(),
								polyline.getX(),
								polyline.getY(),
								polyline.getZ(),
								polyline);
						// A contour goes into the network, a non-contour goes into segmentChecker,
						// and both kinds also go into boundaryChecker. That is why the ray tests
						// below see every line.
						if (polyline.isContour()) {
							network.addLink(
									polyline.getCount(),
									polyline.getX(),
									polyline.getY(),
									polyline.getZ(),
									polyline);
						} else {
							int code = polyline.getClassCode();
							if (code != 7521 && code != 9999) {
								segmentChecker.addPolyline(
										polyline.getCount(),
										polyline.getX(),
										polyline.getY(),
										polyline.getZ(),
										polyline);
							}
						}
					} else if (elements[ie] instanceof DMPoint) {
						DMPoint point = (DMPoint)elements[ie];
						if (point.isDeleted()) {
							continue;
						}
						// Points are indexed so that a dummy point is not placed on top of an
						// existing point.
						pointChecker.addPoint(
								point.getCoordX(),
								point.getCoordY(),
								point.getCoordZ(),
								point,
								false); //isLinePoint
					}
				}
			}
		}
		CheckInfo info = null;
		////////////////////////////
		ArrayList checkedPoint = new ArrayList(1000);
		ArrayList fromPoint = new ArrayList(1000);
		ArrayList pointSource = new ArrayList(1000);
		// getTerminalNode fills three parallel lists: each candidate end point, a paired point on
		// its line that sets the extension direction, and the source element.
		int pointCount = network.getTerminalNode(checkedPoint, fromPoint, pointSource);
		Chk.wrt("TINCreateAction::appendBoundaryPoint count=" + pointCount);
		// With no end points there is nothing to extend, and the method returns before the
		// checkers are used again.
		if (pointCount <= 0) {
			return;
		}
		///////////////////////////
		Object[] checkPoint = checkedPoint.toArray();
		Object[] fromPoint0 = fromPoint.toArray();
		double sizeX = area.maxX - area.minX;
		double sizeY = area.maxY - area.minY;
		// size is the longer side of the area and sets the length of the outward test rays. For
		// example, a 400 × 300 area gives size 400 and side-ray offset size2 = 200.
		double size = sizeX > sizeY ? sizeX : sizeY;
		double size2 = size /2;
		for (int ie=0; ie < pointCount; ie++) {
			Object source = pointSource.get(ie);
			// Only end points of 3D contour polylines are extended. Anything else, including
			// non-polyline sources, is skipped.
			if (source instanceof DMPolyline ) {
				DMPolyline polyline = (DMPolyline)source;
				if (!polyline.is3D() || !polyline.isContour()) {
					continue;
				}
			} else {
				continue;
			}
			Point3d basePoint = (Point3d)checkPoint[ie];
			// End points with z of -999 or below are skipped and get no dummy point.
			if (basePoint.z <= -999) {
				continue;
			}
			//境界に接している場合
			if (area.getDistance(basePoint.x, basePoint.y) < BOUNDARY_DIST) {
				// End points closer than BOUNDARY_DIST (1.0) to the area edge, as measured by
				// area.getDistance, are skipped.
				continue;
			}
			//端点が他の線上にあれば点を足さない。
			if (segmentChecker.isPointOnSegment(basePoint.x, basePoint.y)) {
				// An end point lying on a non-contour segment already meets another line, so no
				// point is added for it.
				continue;
			}
			Point3d linePoint = (Point3d)fromPoint0[ie];
			//線の向きに延長する
			double dx = basePoint.x - linePoint.x;
			// The dummy point lies on the line through the paired point and the end point,
			// OUTSIDE_LENGTH (10) beyond the end. For example, end (100, 50) with pair (97, 46)
			// gives dx = 3, dy = 4, length 5, scale 2 and target (106, 58).
			double dy = basePoint.y - linePoint.y;
			double length = Math.sqrt(dx * dx + dy * dy);
			// A zero length would divide by zero in the scale, so coincident points are skipped.
			if (length <= 0) {
				continue;
			}
			double scale = OUTSIDE_LENGTH / length;
			double toX = basePoint.x + dx * scale;
			double toY = basePoint.y + dy * scale;
			// toler is the half-width of the square pick box around the target, 16 units across.
			final double toler = 8;
			//追加したい場所に点があれば追加しない
			if (pointChecker.pickPoint(toX-toler, toY-toler, toX+toler, toY+toler, true) != null) {
				// An existing point near the target would duplicate it, so the target is dropped.
				continue;
			}
			//追加したい場所に線があれば、さらに遠くへ延長する
			if (boundaryChecker.pickSegment(toX-toler, toY-toler, toX+toler, toY+toler, true) != null) {
				// When a line lies near the target, the point is moved out to BOUNDARY_OFFSET1
				// (50) from the end. In the example above the scale becomes 10 and the target
				// (130, 90). If a line is still near, the end point is given up.
				double scale1 = BOUNDARY_OFFSET1 / length;
				toX = basePoint.x + dx * scale1;
				toY = basePoint.y + dy * scale1;
				if (boundaryChecker.pickSegment(toX-toler, toY-toler, toX+toler, toY+toler, true) != null) {
					continue;
				}
			}
			//端点から追加点までの間に他の線があれば追加しない
			if (segmentChecker.isSegmentIntersect(basePoint.x, basePoint.y, toX, toY, false, null)) {
				// The straight path from the end point to the target must not cross a non-contour
				// line. Otherwise the dummy point would sit on the far side of it.
				continue;
			}
			//8方向のいずれかで、主方向の線分が交差せず、両脇の線分のどちらかも交差しなければ外側とみなす
			boolean pointOK = false;
			//+X方向
			if (!pointOK && !boundaryChecker.isSegmentIntersect(toX, toY, toX+size, toY, false, null)) {
				if (!boundaryChecker.isSegmentIntersect(toX, toY, toX+size, toY+size2, false, null)) {
					pointOK = true;
				} else if (!boundaryChecker.isSegmentIntersect(toX, toY, toX+size, toY-size2, false, null)) {
					pointOK = true;
				}
			}
			//+Y方向
			if (!pointOK && !boundaryChecker.isSegmentIntersect(toX, toY, toX, toY+size, false, null)) {
				if (!boundaryChecker.isSegmentIntersect(toX, toY, toX+size2, toY+size, false, null)) {
					pointOK = true;
				} else if (!boundaryChecker.isSegmentIntersect(toX, toY, toX-size2, toY+size, false, null)) {
					pointOK = true;
				}
			}
			//-X方向
			if (!pointOK && !boundaryChecker.isSegmentIntersect(toX, toY, toX-size, toY, false, null)) {
				if (!boundaryChecker.isSegmentIntersect(toX, toY, toX-size, toY+size2, false, null)) {
					pointOK = true;
				} else if (!boundaryChecker.isSegmentIntersect(toX, toY, toX-size, toY-size2, false, null)) {
					pointOK = true;
				}
			}
			//-Y方向
			if (!pointOK && !boundaryChecker.isSegmentIntersect(toX, toY, toX, toY-size, false, null)) {
				if (!boundaryChecker.isSegmentIntersect(toX, toY, toX+size2, toY-size, false, null)) {
					pointOK = true;
				} else if (!boundaryChecker.isSegmentIntersect(toX, toY, toX-size2, toY-size, false, null)) {
					pointOK = true;
				}
			}
			//+X+Y方向
			if (!pointOK && !boundaryChecker.isSegmentIntersect(toX, toY, toX+size, toY+size, false, null)) {
				if (!boundaryChecker.isSegmentIntersect(toX, toY, toX+size, toY+size2, false, null)) {
					pointOK = true;
				} else if (!boundaryChecker.isSegmentIntersect(toX, toY, toX+size2, toY+size, false, null)) {
					pointOK = true;
				}
			}
			//-X+Y方向
			if (!pointOK && !boundaryChecker.isSegmentIntersect(toX, toY, toX-size, toY+size, false, null)) {
				if (!boundaryChecker.isSegmentIntersect(toX, toY, toX-size, toY+size2, false, null)) {
					pointOK = true;
				} else if (!boundaryChecker.isSegmentIntersect(toX, toY, toX-size2, toY+size, false, null)) {
					pointOK = true;
				}
			}
			//-X-Y方向
			if (!pointOK && !boundaryChecker.isSegmentIntersect(toX, toY, toX-size, toY-size, false, null)) {
				if (!boundaryChecker.isSegmentIntersect(toX, toY, toX-size, toY-size2, false, null)) {
					pointOK = true;
				} else if (!boundaryChecker.isSegmentIntersect(toX, toY, toX-size2, toY-size, false, null)) {
					pointOK = true;
				}
			}
			//+X-Y方向
			if (!pointOK && !boundaryChecker.isSegmentIntersect(toX, toY, toX+size, toY-size, false, null)) {
				if (!boundaryChecker.isSegmentIntersect(toX, toY, toX+size, toY-size2, false, null)) {
					pointOK = true;
				} else if (!boundaryChecker.isSegmentIntersect(toX, toY, toX+size2, toY-size, false, null)) {
					pointOK = true;
				}
			}
			//点追加依頼
			if (pointOK) {
				// Only targets that pass every test become dummy points, and these are placed in
				// XY only through addDummyPoint.
				tinCreator.addDummyPoint(toX, toY);
				//マークする
				if (info != null) {
					info.addInfo(
							info.size() + 1,
							"", pointSource.get(ie),
							new Point3d(toX, toY, basePoint.z));
				}
			}
		}
		///////////////////////
		boundaryChecker.delete();
		// All four indexes are released once the candidates have been processed. The early return
		// above exits before this point.
		segmentChecker.delete();
		pointChecker.delete();
		network.delete();
		///////////////////////
		if (info != null) {
			this.appMediator.setCheckInfoConfirm(info);
		}
		///////////////////////
	}
	/***************************************************************
	* TIN作成での要素の優先度をレポートする。
	*/
	private void reportPriorityDm(final DMTinPriorityCsv tinPriority, final boolean[] classCodeExist, final Rect2d region, final LandReport landReport) {
		// The counts are taken only from sheets that intersect the region, so the report lists
		// only codes actually fed to this TIN.
		ArrayList dmMediatorList = this.appMediator.getDmMediatorList();
		int sheetCount = dmMediatorList.size();
		int[] classCount = new int[CLASS_CODE_COUNT];
		////////////////////////////////////////////////////
		for (int is=0; is < sheetCount; is++) {
			DMMediator dmMediator = (DMMediator)dmMediatorList.get(is);
			DMData dmData = dmMediator.getDmData();
			//範囲と交差しているか
			if (region == null || region.isIntersect(dmData.getSheetRect())) {
				// getClassCodeCount3D is called here with false for its first flag, unlike the
				// call in actionPerformed.
				dmData.getClassCodeCount3D(classCount, false, false);
			}
		}
		// joinGeoXP changes how DMInfo.getCodeName formats each code name.
		boolean joinGeoXP = this.appMediator.isExtendDm();
		landReport.report(Reportable.REPORT, "TIN作成での面・線要素の優先度(高いほうから)");
		// The outer loop runs priority 9 down to 1, so lines come out highest first. Within one
		// priority, codes appear in ascending order. A code is listed only when it is selected,
		// present and has a priority from 1 to 9.
		for (int ip=9; ip >= 1; ip--) {
			for (int ic=0; ic < CLASS_CODE_COUNT; ic++) {
				if (classCodeExist[ic]) {
					if (classCount[ic] > 0) {
						int priority = tinPriority.getPriority(ic);
						if (ip == priority) {
							landReport.report(Reportable.REPORT, " 優先度=" + priority + " " + ic + " " + DMInfo.getCodeName(ic, false, joinGeoXP));
						}
					}
				}
			}
		}
	}
	/***************************************************************
	* 図郭内のTINをファイルに保存する。
	* @param no 図郭のインデックス
	*/
	private void saveSheetTinFile(final int no, final TINCreateInfo tinCreateInfo0,
			final TriPointTile tile00) {
		// Each guard writes a debug line and returns without saving and without reporting to the
		// user: negative index, index past the list, or sheet opened from no file.
		if (no < 0) {
			Chk.wrt("TINCreateAction::saveSheetTinFile sheetIndex=" + no);
			return;
		}
		ArrayList dmMediatorList = this.appMediator.getDmMediatorList();
		if (no >= dmMediatorList.size()) {
			Chk.wrt("TINCreateAction::saveSheetTinFile sheetIndex=" + no + " size=" + dmMediatorList.size());
			return;
		}
		DMMediator dmMediator = (DMMediator)dmMediatorList.get(no);
		File dmFile = dmMediator.getOpenFile();
		if (dmFile == null) {
			Chk.wrt("TINCreateAction::saveSheetTinFile null open file");
			return;
		}
		dmFile.getAbsolutePath();
		////////////////////////////////////////////
		String tinName = getTinFileName(dmFile);
		////////////////////////////////////////////
		DMData dmData = dmMediator.getDmData();
		// The saved area is the sheet frame itself, without the offset margin used while building.
		Rect2d dmSheetRect = dmData.getSheetRect();
		LandReport landReport = this.appMediator.getLandReport();
		// getLicense80 is evaluated on the finished tile and its result is passed straight to the
		// writer.
		boolean isLicense80 = TINWriteAction.getLicense80(tile00, null, null, landReport);
		int dataType00;
		switch (this.optKeyType) {
			case 9:
				dataType00 = 0;
				break;
			default:
				dataType00 = 0;
				break;
		}
		// The default rounding uses three decimal places. When the dialog's default-decimal choice
		// is on, the sheet's own RoundNumber from createRoundNumber is used instead.
		RoundNumber highRadix = new RoundNumber(DECIMAL_PLACE_3, DECIMAL_PLACE_3, DECIMAL_PLACE_3);
		if (this.tinCreateDialog != null) {
			//////////////////////////////
			boolean isDecimalPlaceDefault = this.tinCreateDialog.isDecimalPlaceDefault();
			this.tinCreateDialog.isDecimalPlaceThree();
			if (isDecimalPlaceDefault) {
				highRadix = dmData.createRoundNumber();
			}
		}
		// Option 8, set by the shape dialog when lines with vertical data are used, is passed as
		// clockwiseHole. Without a TINCreateInfo it is false.
		boolean clockwiseHole = false;
		if (tinCreateInfo0 != null) {
			clockwiseHole = tinCreateInfo0.getOption(8);
		}
		// The tile is written clipped to the sheet rectangle. A success message is reported
		// afterwards, with no check of a result from the writer.
		TINWriteAction.saveDivideArea1(dataType00,
				dmSheetRect.minX, dmSheetRect.minY, dmSheetRect.maxX, dmSheetRect.maxY,
				tile00, tinName,
				true, false,
				true,
				dmData,
				highRadix,
				clockwiseHole,
				null, null,
				landReport, this.appMediator.getLandFrame(), isLicense80,
				this.appMediator);
		landReport.report(Reportable.GOODNEWS, "図郭内の三角ポリゴンを" + tinName + "に保存しました");

	}

	/*****************************************************************************
	* ファイル名の変更(MapをTin)。
	*****************************************************************************/
	private String getTinFileName(final File dmFile) {
		// The TIN name is built from the full path, so the file is placed next to the DM file.
		String dmName = dmFile.getAbsolutePath();
		String tinName = null;
		switch (this.optKeyType) {
			default:
				// The extension is changed to txt before the Map rename, so the rename works on
				// the new name.
				tinName = StringUtil.getChangedExtension(dmName, "txt");
				//MapをTinに
				String mapName = dmFile.getName();
				// The test is made on the bare file name, case-sensitively, and "Map" is tried
				// before "MAP". The last occurrence in the path gets its three letters overwritten
				// in the same case. For example, data/Map01.dm becomes data/Map01.txt and then
				// data/Tin01.txt. A name with neither spelling keeps its txt name.
				if (mapName.indexOf("Map") >= 0) {
					StringBuffer sb = new StringBuffer(tinName);
					int ipa = tinName.lastIndexOf("Map");
					if (ipa >= 0) {
						sb.setCharAt(ipa, 'T');
						sb.setCharAt(ipa + 1, 'i');
						sb.setCharAt(ipa + 2, 'n');
						tinName = sb.toString();
					}
				} else if (mapName.indexOf("MAP") >= 0) {
					StringBuffer sb = new StringBuffer(tinName);
					int ipa = tinName.lastIndexOf("MAP");
					if (ipa >= 0) {
						sb.setCharAt(ipa, 'T');
						sb.setCharAt(ipa + 1, 'I');
						sb.setCharAt(ipa + 2, 'N');
						tinName = sb.toString();
					}
				}
		}
		return tinName;
	}
	/***************************************************************
	* 指定図郭に隣接する図郭がすべて開かれているかどうか。
	*
	* @return true:OK
	*/
	private boolean isNextOpened(final DMData dmData) {
		// The sheet list is scanned again for each direction, so the cost grows with 8 × the
		// number of sheets.
		ArrayList dmMediatorList = this.appMediator.getDmMediatorList();
		int sheetCount = dmMediatorList.size();
		LandReport landReport = this.appMediator.getLandReport();
		//
		DMSheetMain dmSheetMain = dmData.getDmSheetMain();
		// Neighbours are looked up in directions 1 to 8, and each one returns a sheet number
		// string.
		for (int ie=1; ie <= 8; ie++) {
			//各方向に接続しているものをチェックする。
			String sheetNo = dmSheetMain.getNextSheet(ie);
			// A neighbour string made only of spaces, or an empty one, means there is no sheet in
			// that direction, and the direction needs no check.
			boolean blank = true;
			for (int ia=0, length=sheetNo.length(); ia < length; ia++) {
				if (sheetNo.charAt(ia) != ' ') {
					blank = false;
					break;
				}
			}
			if (blank) {
				continue;
			}
			//隣接する図郭が開いているか
			boolean existSheet = false;
			// A neighbour counts as open when another loaded sheet's number matches exactly
			// through compareTo. The sheet itself is excluded by identity.
			for (int is=0; is < sheetCount; is++) {
				DMMediator dmMediator1 = (DMMediator)dmMediatorList.get(is);
				DMData dmData1 = dmMediator1.getDmData();
				if (dmData1 == dmData) {
					//自分自身は除く
					continue;
				}
				if (sheetNo.compareTo(dmData1.getDmSheetMain().getSheetNumber()) != 0) {
					continue;
				}
				existSheet = true;
				break;
			}
			// The first missing neighbour is reported with its direction and number, and false is
			// returned. Later directions are not checked.
			if (!existSheet) {
				landReport.report(Reportable.WARNING,
						"[" + dmSheetMain.getSheetNumber() + "]について隣接する図郭" +
						"(" + ie + ")[" + sheetNo + "]" +
						"が開かれていないので、TINファイルを作成しません");
				return false;
			}
		}
		return true;
	}

	/***************************************************************
	* SHPの3次元線分を格納したCheckSegmentTileを作成する。<BR>
	*******************************************************************************/
	private CheckSegmentTile makeCheckSegmentTile() {
		// The index covers only shape files with 3D lines, sized by their combined box and vertex
		// count. The point-sending step queries it when dropping near points.
		ArrayList shpMediatorList = this.appMediator.getShpMediatorList();
		int countSHPMediator = shpMediatorList.size();
		Rect3d params3 = new Rect3d();
		CheckSegmentTile checkSegmentTile = null;
		boolean existSHPLine = false;
		int countPoint = 0;
		////////////////////////////////////////////////////
		for (int is=0; is < countSHPMediator; is++) {
			SHPMediator shpMediator = (SHPMediator)shpMediatorList.get(is);
			SHPData shpData = shpMediator.getShpData();
			if (shpData.has3DLine()) {
				existSHPLine = true;
				Rect3d params = shpData.getBoundingBox();
				params3.union(params);
				countPoint += shpData.getVertexCount();
			}
		}
		// When no file has 3D lines, or their vertex total is 0, null is returned and
		// send3DPointToTinCreator gets no segment index.
		if (existSHPLine &&  countPoint != 0) {
			Rect2d area2 = new Rect2d(params3.minX, params3.minY, params3.maxX, params3.maxY);
			//TILEを作成する
			checkSegmentTile = new CheckSegmentTile(area2, countPoint, SEGMENT_PER_TILE);
			//線分を送る
			for (int is=0; is < countSHPMediator; is++) {
				SHPMediator shpMediator = (SHPMediator)shpMediatorList.get(is);
				SHPData shpData = shpMediator.getShpData();
				if (shpData.has3DLine()) {
					// The index is filled only after it has been sized from every file, because
					// CheckSegmentTile needs the area and count when it is constructed.
					shpData.send3DPolylineToProcessor(checkSegmentTile);
				}
			}
			return checkSegmentTile;
		}
		return null;
	}

	/***************************************************************
	* ESXファイルを保存する
	*/
	private void saveEsxFile(final TriPointTile tile) {
		// An empty or null triangle list is logged and the method returns without creating a file.
		ArrayList triPointList = tile.getTriPointList();
		if (triPointList == null || triPointList.isEmpty()) {
			ErrorLog.println("TINCreateAction::saveEsxFile empty arrayList");
			return;
		}
		//triPointListをarrayに変換
		Object[] objectList = triPointList.toArray();
		// The tile's list is copied into a typed TriPoint array so that each triangle's three
		// apexes can be read directly.
		TriPoint[] triPointArray = new TriPoint[objectList.length];
		System.arraycopy(objectList, 0, triPointArray, 0, objectList.length);
		ESXData esxData = new ESXData();
		// threeCount counts triangles that addTriangle accepted. If none was accepted, no file is
		// written.
		int threeCount = 0;
		for (int i=0; i < triPointArray.length; i++) {
			boolean exist = esxData.addTriangle(
					triPointArray[i].apex0.x,
					triPointArray[i].apex0.y,
					triPointArray[i].apex0.z,
					triPointArray[i].apex1.x,
					triPointArray[i].apex1.y,
					triPointArray[i].apex1.z,
					triPointArray[i].apex2.x,
					triPointArray[i].apex2.y,
					triPointArray[i].apex2.z
			);
			if (exist) {
				threeCount++;
			}
		}
		if (threeCount == 0) {
			return;
		}
		File esxFile = new File("D:\\eclipse\\workspace\\ExampleApp\\res\\raw\\test_triangles.esx");
		// On a successful save, the written file is opened again through openFile0. Either way, a
		// dialog reports the absolute path with the result.
		boolean saved = esxData.saveEsxFile(esxFile);
		if (saved) {
			esxData.openFile0(esxFile);
			this.appMediator.showWarningDialog("TIN作成",  esxFile.getAbsolutePath() + " 保存しました");
		} else {
			this.appMediator.showWarningDialog("TIN作成",  esxFile.getAbsolutePath() + " 保存できませんでした");
		}
	}
}
