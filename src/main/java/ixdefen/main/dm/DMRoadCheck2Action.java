/*
 * Detects overlapping segments between road lines of selected DM class codes and records each
 * overlap as a finding. processDialog or processDialogForBatch prepares the dialog and license
 * state; process00 then runs process01, which warns when no license is set, and process02, which
 * takes DM data either already open in the application or read from a file or folder path.
 * process10 gathers the polylines whose class code is in the dialog's list and indexes their
 * segments in a CheckSegmentTile; process11 queries that index around each segment and compares it
 * with each hit from another polyline. A second tile records overlap pieces already reported, and
 * progress and finding numbers go through inherited fields.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMPolylineUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * DM道路チェック2のアクション。
 */
public class DMRoadCheck2Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	
	private static final String MENU_NAME = "道路チェック2";
	
	private static final double TOLERANCE_MILLI_METER = 0.001;  // 線分の外接四角形を広げる許容値(m)。

	private DMRoadCheck2Dialog dmRoadCheck2Dialog;
	
	public DMRoadCheck2Action(boolean isSupport, AppMediator appMediator) {
		super(MENU_NAME, isSupport, appMediator);
	}
	
	/**
	 * ライセンス確認処理
	 */
	private void processCheckLicense() {
		// This method only ever sets hasLicense to true, never back to false.
		if(AppOpt.isLicenseOK()){
			hasLicense = true;
		}
	}
	
	public boolean processDialog() {
		processCheckLicense();
		// Without a license the user must confirm that part of the result will be altered;
		// declining ends before the dialog is shown.
		if(!hasLicense) {
			boolean okLicense2 = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、結果の一部を改変します");
			if(!okLicense2) {
				return false;
			}
		}
		
		String lastDirForDm = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is created once, with Util.getClassName() as lastDirForDm and no settings
		// folder, and reused on later calls.
		if(dmRoadCheck2Dialog == null) {
			dmRoadCheck2Dialog = new DMRoadCheck2Dialog(MENU_NAME, lastDirForDm, null, appMediator);

			dmRoadCheck2Dialog.initialize();
			dmRoadCheck2Dialog.pack();
			dmRoadCheck2Dialog.setLocationToCenter(landFrame);
		} else {
			dmRoadCheck2Dialog.initialize();
		}
		
		dmRoadCheck2Dialog.setVisible(true);
		if(!dmRoadCheck2Dialog.isOK()) {
			return false;
		}

		return true;
	}
	
	public void processDialogForBatch(File iniDir, Reportable reportable) {
		// Unlike processDialog, asks for no license confirmation and never shows the dialog; a
		// reused dialog reloads iniDir through updateIni before initialize.
		processCheckLicense();

		String lastDirForDm = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		
		if(dmRoadCheck2Dialog == null) {
			dmRoadCheck2Dialog = new DMRoadCheck2Dialog(MENU_NAME, lastDirForDm, iniDir, appMediator);

			dmRoadCheck2Dialog.initialize();
			dmRoadCheck2Dialog.pack();
			dmRoadCheck2Dialog.setLocationToCenter(landFrame);
		} else {
			dmRoadCheck2Dialog.updateIni(true, iniDir);
			dmRoadCheck2Dialog.initialize();
		}
	}
	
	/*
	 * 本処理。
	 */
	public boolean process00(CheckInfo checkInfoChecked1, CheckInfo checkInfoChecked2,
			GeoStateEdit geoStateEdit) {

		// Always returns true; geoStateEdit is not passed on.
		process01(checkInfoChecked1, checkInfoChecked2);

		return true;
	}
	
	private void process01(CheckInfo checkInfoChecked1, CheckInfo checkInfoChecked2) {
		if(!hasLicense) {
			landReport.report(Reportable.WARNING,
					menuName + " - ライセンスが設定されていません");
		}
		process02(checkInfoChecked1, checkInfoChecked2);
	}
	
	/**
	 * 対象のDMデータを用意して線分重複チェックを行う。
	 */
	private void process02(CheckInfo checkInfoChecked1, CheckInfo checkInfoChecked2) {
		// isFolder is only reported; whenever the in-memory option is off, the path branch is
		// taken.
		boolean isDMData = dmRoadCheck2Dialog.isDmDataMemory();
		boolean isFolder = dmRoadCheck2Dialog.isDmDataStorage();
		
		landReport.report(Reportable.REPORT, "開いているDM = " + isDMData);
		landReport.report(Reportable.REPORT, "フォルダ指定 = " + isFolder);
		
		DMData[] dmDataArray;
		
		if(isDMData) {
			dmDataArray = appMediator.getDmDataArray();
			
			if(dmDataArray == null || dmDataArray.length == 0) {
				landReport.report(Reportable.WARNING, "開いてあるDMデータがありません");
				return;
			}
		} else {
			String strOpenDm = dmRoadCheck2Dialog.getOpenDm();
			
			if(strOpenDm == null || strOpenDm.length() == 0) {
				landReport.report(Reportable.WARNING, "DMの入力ファイルが指定されていません");
				return;
			}
			
			File openDm = new File(strOpenDm);
			if(!openDm.exists()) {
				landReport.report(Reportable.WARNING,
						strOpenDm + "　ファイルがありません");
				return;
			}
			
			boolean isNewlyRecord = true;
			
			// A null from listupDmFiles is reported as no .dm or .kih being found and ends the
			// check.
			File[] files = DMFileUtil.listupDmFiles(openDm, landReport);
			
			if(files == null) {
				landReport.report(Reportable.WARNING,
						openDm.getAbsolutePath() + "に.dmあるいは.kihがありません");
				return;
			}
			// Files are read anew here with isNewlyRecord true; a null from createDmData ends the
			// check without a further message.
			dmDataArray = DMReadAction.createDmData(files, isNewlyRecord, appMediator);
			if(dmDataArray == null) {
				return;
			}
		}
		
		// The overlap check is the only check run, and only when its option is selected.
		if(dmRoadCheck2Dialog.isCheckSegmentOverlap()) {
			process10(dmDataArray,
					checkInfoChecked1, checkInfoChecked2);
		}
	}
	
	/**
	 * 指定の分類コードの道路要素について線分の重複をチェック。
	 */
	private void process10(DMData[] dmDataArray,
			CheckInfo checkInfoChecked1, CheckInfo checkInfoChecked2) {
		// A null code list ends the check.
		int[] dmClassCodeArray = dmRoadCheck2Dialog.getCheckSegmentOverlap(landReport);
		if(dmClassCodeArray == null) {
			return;
		}
		
		/*
		 * 線分重複の判定対象の分類コード確認
		 */
		landReport.report(Reportable.REPORT, "線分の重複をチェック 分類コード ...");
		for(int ii=0; ii<dmClassCodeArray.length; ii++) {
			String strName = DMInfo.getCodeName(dmClassCodeArray[ii], true, true);
			landReport.report(Reportable.REPORT, " " + dmClassCodeArray[ii] + " " + strName);
		}
		
		ArrayList<DMPolyline> arrayList = new ArrayList<DMPolyline>(10000);
		for(int ii=0; ii<dmDataArray.length; ii++) {
			DMPolyline[] dmTiktok = dmDataArray[ii].getDmPolylineArray();
			if(dmTiktok != null) {
				for(int kk=0; kk<dmTiktok.length; kk++) {
					int classCode = dmTiktok[kk].getClassCode();
					boolean match = false;
					// Each polyline is matched linearly against the code list; the break means a
					// code listed twice still adds the polyline once.
					for(int ll=0; ll<dmClassCodeArray.length; ll++) {
						if(dmClassCodeArray[ll] == classCode) {
							match = true;
							break;
						}
					}
					if(match) {
						arrayList.add(dmTiktok[kk]);
					}
				}
			}
		}
		
		Chk.wrt("DMRoadCheck2Action ::process10 arrayList.size = " + arrayList.size());
		
		if(arrayList.isEmpty()) {
			landReport.report(Reportable.ATTENTION, "真幅道路などの道路の要素がありません");
			return;
		}
		
		DMPolyline[] dmPolylineArray = DMPolylineUtil.systemArraycopy(arrayList);
		landReport.report(Reportable.REPORT, "真幅道路などの道路の要素数 = " + Fmt.insertComma(dmPolylineArray.length));
		
		// checkSegmentTile is queried for candidate segments, while checkSegmentTileX, laid over
		// the bounding rectangle of the same polylines, is only added to in process11 with overlap
		// pieces already reported.
		CheckSegmentTile checkSegmentTile = DMPolylineUtil.createCheckSegmentTile(dmPolylineArray);
		
		Rect2d rect2d = DMPolylineUtil.createRect2d(dmPolylineArray);
		CheckSegmentTile checkSegmentTileX = new CheckSegmentTile(rect2d, dmPolylineArray.length);
		
		measureCountAll = dmPolylineArray.length;
		
		for(int ii=0; ii<dmPolylineArray.length; ii++) {
			// measureCountCurrent is zero-based while measureString1 shows a 1-based count, e.g.
			// the first of 250 polylines shows "1 / 250".
			measureCountCurrent = ii;
			measureString1 = (ii + 1) + " / " + dmPolylineArray.length;
			
			process11(dmPolylineArray[ii], checkSegmentTile, checkSegmentTileX,
					checkInfoChecked1, checkInfoChecked2);
		}
	}
	
	private void process11(DMPolyline dmPolyline, CheckSegmentTile roadTile, CheckSegmentTile checkSegmentTileX,
			CheckInfo checkInfoChecked1, CheckInfo checkInfoChecked2) {
		int pointNum = dmPolyline.getCount();

		double[] x = dmPolyline.getX();
		double[] y = dmPolyline.getY();
		double[] z = dmPolyline.getZ();
		
		int ii = 0;
		// ii trails jj by one, so each pass handles the segment from point ii to point jj; a
		// polyline with fewer than two points has no segment.
		for(int jj=1; jj<pointNum; jj++) {
			
			Rect2d roadRect = new Rect2d();
			roadRect.expand(x[ii], y[ii]);
			roadRect.expand(x[jj], y[jj]);
			// The box is widened by 0.001 on every side; a horizontal segment would otherwise give
			// a box of zero height, e.g. (0,0)-(10,0) is queried over x -0.001..10.001 and y
			// -0.001..0.001.
			roadRect.minX -= TOLERANCE_MILLI_METER;
			roadRect.minY -= TOLERANCE_MILLI_METER;
			roadRect.maxX += TOLERANCE_MILLI_METER;
			roadRect.maxY += TOLERANCE_MILLI_METER;

			Segment3p[] segment3ps = roadTile.pickSegmentByRectangle(
					roadRect.minX, roadRect.minY, roadRect.maxX, roadRect.maxY);
			
			// A null result is logged and ends the check for the rest of this polyline, not just
			// this segment.
			if(segment3ps == null) {
				ErrorLog.println("DMRoadCheck2Action::process11 segment3p is null");
				return;
			}
		
			if(segment3ps.length > 1) {
				for(int kk=0; kk<segment3ps.length; kk++) {
					DMPolyline dmPolyline2 = (DMPolyline)segment3ps[kk].getSource();
					// Hits whose source is this same polyline are skipped by identity, so overlaps
					// between segments of one polyline are never reported.
					if(dmPolyline2 == dmPolyline) {
						continue;
					}
					
					Point3d p0 = segment3ps[kk].getInit();
					Point3d p1 = segment3ps[kk].getTerm();
					
					boolean retRoad = Geom2d.getOverlap(
							x[ii], y[ii], x[jj], y[jj],
							p0.x, p0.y, p1.x, p1.y,
							false);
					if(retRoad) {

						int classCode1 = dmPolyline.getClassCode();
						int classCode2 = dmPolyline2.getClassCode();

						String strCodeName1 = DMInfo.getCodeName(dmPolyline);
						String strCodeName2 = DMInfo.getCodeName(dmPolyline2);
						
						int recogNumber1 = dmPolyline.getRecogNumberInt();
						int recogNumber2 = dmPolyline2.getRecogNumberInt();
						
						int hiddenKind1 = dmPolyline.getHiddenKind();
						int hiddenKind2 = dmPolyline2.getHiddenKind();
						
						Chk.wrt("DMRoadCheck2Action::process11 find ii=" + ii + " kk=" + kk);
						
						// These static fields are read right after getOverlap and used as
						// fractions along segment ii-jj: for (0,0)-(10,0) with s0 0.25 and t0 0.75
						// the overlap runs from (2.5,0) to (7.5,0), and Z is interpolated the same
						// way.
						double s0 = Geom2d.parameterS;
						double t0 = Geom2d.parameterT;
						
						double sx0 = x[ii] + (x[jj] - x[ii]) * s0;
						double sy0 = y[ii] + (y[jj] - y[ii]) * s0;
						double sz0 = z[ii] + (z[jj] - z[ii]) * s0;
						
						double tx0 = x[ii] + (x[jj] - x[ii]) * t0;
						double ty0 = y[ii] + (y[jj] - y[ii]) * t0;
						double tz0 = z[ii] + (z[jj] - z[ii]) * t0;
							
						// Only pieces not yet in checkSegmentTileX are reported, and each is added
						// there before its message is built, so a later hit producing the same
						// piece is skipped.
						boolean isNewSegment = !checkSegmentTileX.hasSameSegment(sx0, sy0, tx0, ty0, false);
						if(isNewSegment) {
							checkSegmentTileX.addSegment(sx0, sy0, sz0, tx0, ty0, tz0, null);
							do {
								String message = "線分の重複";
								message += " " + classCode1 + "(" + strCodeName1 + ")";
								message += " 要素識別番号=" + recogNumber1;
								message += " 間断区分=" + hiddenKind1;
								message += " " + classCode2 + "(" + strCodeName2 + ")";
								message += " 要素識別番号=" + recogNumber2;
								message += " 間断区分=" + hiddenKind2;

								{
									// The finding is placed at the overlap's midpoint, (5,0) in
									// the example above, and carries the overlap itself as a
									// two-point polyline; consecutiveChecked numbers findings
									// across all polylines.
									Point3d p3dPosition = new Point3d((sx0 + tx0) / 2.0, (sy0 + ty0) / 2.0, (sz0 + tz0) / 2.0);
									Polyline3d error = new Polyline3d(2);
									error.add(sx0, sy0, sz0);
									error.add(tx0, ty0, tz0);

									++consecutiveChecked;
									checkInfoChecked1.addInfo(consecutiveChecked, message,
											dmPolyline, p3dPosition, error);
								}
							} while(false);
						}
					}
				}
			}
			
			++ii;
		}
	}
}
