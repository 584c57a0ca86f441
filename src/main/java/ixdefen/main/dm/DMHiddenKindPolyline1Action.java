/*
 * Finds polylines of the selected class codes with figure kind 12 that overlap the reference lines
 * held by a LineSubtract, sets their hidden kind to 1, and splits any polyline that only partly
 * overlaps. processDialog counts class codes and shows the modal dialog. process00 then reads the
 * chosen codes from that dialog, builds the LineSubtract over all DM data and walks every polyline
 * of each DMData. Each change first stores the polyline's prior state in the GeoStateEdit and then
 * adds an entry to undoDeleteInfoAll under the inherited consecutiveConfirm counter, so
 * processDialog must have created the dialog before process00 runs.
 */
package ixdefen.main.dm;

import java.util.ArrayList;

import ixdefen.check.LineSubtract;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.j3d.loader.DMSceneUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class DMHiddenKindPolyline1Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "間断区分(射影部の下端)";
    /**
     * Created on the first processDialog call and reused afterwards, so the text typed in it
     * carries over from one run to the next.
     */
    private DMHiddenKindPolyline1Dialog	dmHiddenKindPolyline1Dialog = null;


	public DMHiddenKindPolyline1Action(AppMediator am) {
		super(MENU_NAME, am);
	}

	@Override
	public boolean processDialog() {
		// A null array means no DM data is loaded, so the action shows a message and returns false
		// without opening the dialog.
		DMData[] dMDataArray = appMediator.getDmDataArray();
		if(dMDataArray==null){
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありませ", "DMHiddenKindPolyline1Dialog", appMediator.getLandFrame());
			return false;
		}
		// The array is indexed by class code 0 to 9999 and filled with per-code counts that the
		// dialog's picker displays.
		final int[] numClassCode = new int[10000];
		DMDataUtil.getClassCodeCountFigureKind1112(dMDataArray, numClassCode);

		boolean isExtendDm = appMediator.isExtendDm();
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog; later calls only re-initialize it
		// with fresh counts, which also resets isOK.
		if( dmHiddenKindPolyline1Dialog == null ) {
			dmHiddenKindPolyline1Dialog = new DMHiddenKindPolyline1Dialog(numClassCode, isExtendDm, null, landFrame, MENU_NAME, appMediator);
			dmHiddenKindPolyline1Dialog.initialize(numClassCode, isExtendDm);
			dmHiddenKindPolyline1Dialog.pack();
			dmHiddenKindPolyline1Dialog.setLocationToCenter(landFrame);
		}
		else {
			dmHiddenKindPolyline1Dialog.initialize(numClassCode, isExtendDm);
		}
		dmHiddenKindPolyline1Dialog.setVisible(true);
		// The dialog is modal, so setVisible blocks until it closes; isOK is false after Cancel or
		// after closing the window.
		if( !dmHiddenKindPolyline1Dialog.isOK() ){
			return false;
		}

		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfoAll, CheckInfo undoDeleteInfoAll, GeoStateEdit stateEdit) {
		process01(checkInfoAll, undoDeleteInfoAll, stateEdit);
		return true;
	}

	private void process01(CheckInfo checkInfoAll, CheckInfo undoDeleteInfoAll, GeoStateEdit stateEdit) {
		DMData[] datas = appMediator.getDmDataArray();
		// Indexed by class code; getClassCodeTar clears it, sets a flag for each parsed code and
		// returns the number of codes parsed.
		boolean[] selectedT = new boolean[10000];
		if( dmHiddenKindPolyline1Dialog.getClassCodeTar(selectedT) <= 0 ) {
			appMediator.showWarningDialog(MENU_NAME, "対象の線の分類コードが選択されていません");
			return;
		}
		// The extended flag is taken from the first DMData and used to name every listed code in
		// the report.
		boolean extend = datas[0].isFromExtendDm();
		landReport.report(Reportable.REPORT, "対象...");
		for(int i=0; i<selectedT.length; i++ ){
			if(selectedT[i]){
				landReport.report(Reportable.REPORT, "  " + i + " " + DMInfo.getCodeName(i, true, extend) );
			}
		}

		// Builds the reference lines (figure kind 11 per the argument) that target polylines are
		// compared against; null means there are none, so nothing is changed.
		LineSubtract lineSubtract = DMDataUtil.createLineSubtract(datas, selectedT, 11);
		if( lineSubtract == null ) {
			landReport.report(Reportable.WARNING, "射影部の上端線の線(E2)がありません");
			return;
		}

		process02(datas, selectedT, lineSubtract, checkInfoAll, undoDeleteInfoAll, stateEdit);
	}

	private void process02(DMData[] datas, boolean[] selectedT, LineSubtract lineSubtract, CheckInfo checkInfoAll, CheckInfo undoDeleteInfoAll, GeoStateEdit stateEdit){
		for(int c=0; c<datas.length; c++) {
			DMPolyline[]	polylines	= datas[c].getDmPolylineArray();
			if( polylines == null )	continue;
			// The counters are reset for each DMData, so undo entry numbers start again at 1 for
			// every data set.
			consecutiveChecked = 0;
			consecutiveConfirm = 0;

			for(int p=0; p<polylines.length; p++){
				if( !selectedT[ polylines[p].getClassCode() ] ){
					continue;
				}

				if( polylines[p].getFigureKind() == 12 ) {
					process03(polylines[p], lineSubtract, checkInfoAll, undoDeleteInfoAll, stateEdit);
				}
			}
		}
	}

	/**
	 * getSubtractPolyline cuts the polyline into pieces that do not overlap the reference lines
	 * (diff) and pieces that do (same); a false return leaves the polyline untouched. With no diff
	 * piece and exactly one same piece, the whole line overlaps and only its hidden kind changes.
	 * With both kinds of piece, the polyline is split, and any other combination is only logged.
	 */
	private void process03(DMPolyline polyline, LineSubtract lineSubtract, CheckInfo checkInfoAll, CheckInfo undoDeleteInfoAll, GeoStateEdit stateEdit) {
		ArrayList<Polyline3d>	polylineListDiff = new ArrayList<Polyline3d>();
		ArrayList<Polyline3d>	polylineListSame = new ArrayList<Polyline3d>();
		if( !lineSubtract.getSubtractPolyline(polyline.getCount(), polyline.getX(), polyline.getY(), polyline.getZ(), false, polylineListDiff, polylineListSame) ){
			return;
		}

		int sizeDiff = polylineListDiff.size();
		int sizeSame = polylineListSame.size();
		if( sizeDiff == 0 ) {
			if( sizeSame == 1 ) {
				int hiddenKindOld = polyline.getHiddenKind();
				// A polyline already at hidden kind 1 gets no state change and no undo entry.
				if( hiddenKindOld == 1 ){
					return;
				}
				boolean isExtend = polyline.isExtendDm();
				String error = polyline.getFileName() + " 間断区分を" + hiddenKindOld + "から1に変更";
				error += " " + polyline.getClassCode();
				error += " " + DMInfo.getCodeName(polyline.getClassCode(), polyline.is3D(), isExtend);
				Point3d			star   = polyline.createPoint3dFirst();
				Polyline3d		coords = polyline.createPolyline3d();
				consecutiveConfirm++;
				undoDeleteInfoAll.addInfo(consecutiveConfirm,
						error, polyline, star, coords);

				// The old state is stored before setHiddenKind so that the edit's pre-state still
				// holds the previous hidden kind.
				polyline.storeState( stateEdit.getPreState());
				polyline.setHiddenKind(1, true);
			}
			else {
				ErrorLog.println("DMHiddenKindPolyline1Action::process03 sizeDiff is zero, sizeSame=" + sizeSame );
			}
		}
		else {
			if( sizeSame == 0 ) {
				ErrorLog.println("DMHiddenKindPolyline1Action::process03 sizeSame is zero, sizeDiff=" + sizeDiff );
			}
			else {
				Chk.wrt("DMHiddenKindPolyline1Action::process03 divide sizeDiff=" + sizeDiff );
				Chk.wrt("DMHiddenKindPolyline1Action::process03 divide sizeSame=" + sizeSame );

				// Example: 2 diff pieces and 1 same piece give numPolyline 3, and the messages
				// label them 1/3 and 2/3 for the non-overlapping pieces and 3/3 for the
				// overlapping one.
				int numPolyline = sizeDiff + sizeSame;
				int disivision = 0;
				DMData data = polyline.getDmData();
				boolean isExtend = polyline.isExtendDm();
				DMScene dmScene = polyline.getDmScene();
				Vector3d offsetVector = appMediator.getOffsetVector();

				// all pieces of one split share a single number
				consecutiveConfirm++;
				for( int i=0; i<sizeDiff; i++ ){
					Polyline3d	polylineDiff = polylineListDiff.get(i);
					// The first non-overlapping piece reuses the original polyline, replacing its
					// geometry but keeping its hidden kind.
					if( i == 0 ) {
						polyline.storeState( stateEdit.getPreState());
						polyline.setPolyline(polylineDiff);
						Point3d			star   = polyline.createPoint3dFirst();
						Polyline3d		coords = polyline.createPolyline3d();
						double length = polylineDiff.getLength2D();
						String error = polyline.getFileName() + " 線(E2)を分割";
						error += " " + polyline.getClassCode();
						error += " " + (++disivision) + "/" + numPolyline;
						error += " 上端線との重複=無";
						error += " 間断区分=" + polyline.getHiddenKind();
						error += " " + DMInfo.getCodeName(polyline.getClassCode(), polyline.is3D(), isExtend);
						error += " 長さ=" + Fmt.fmt(length, 3);
						undoDeleteInfoAll.addInfo(consecutiveConfirm, error, polyline, star, coords);
					}
					else {
						// Each further piece is a clone that is flagged deleted before storeState,
						// so its recorded pre-state is a deleted element; it is then revived and
						// added.
						DMPolyline splitPolyline = (DMPolyline)polyline.clone();
						splitPolyline.setPolyline(polylineDiff);
						splitPolyline.setDeleted(true);
						splitPolyline.storeState( stateEdit.getPreState());
						splitPolyline.setDeleted(false);
						// The piece is added to the same DMData as the original and to the 3D
						// scene with the app's offset vector so that it is displayed.
						data.addElement(splitPolyline, polyline);
						DMSceneUtil.addPolyline(splitPolyline, dmScene, offsetVector);
						Point3d			star   = splitPolyline.createPoint3dFirst();
						Polyline3d		coords = splitPolyline.createPolyline3d();
						double length = polylineDiff.getLength2D();
						String error = splitPolyline.getFileName() + " 線(E2)を分割";
						error += " " + splitPolyline.getClassCode();
						error += " " + (++disivision) + "/" + numPolyline;
						error += " 上端線との重複=無";
						error += " 間断区分=" + splitPolyline.getHiddenKind();
						error += " " + DMInfo.getCodeName(splitPolyline.getClassCode(), polyline.is3D(), isExtend);
						error += " 長さ=" + Fmt.fmt(length, 3);
						undoDeleteInfoAll.addInfo(consecutiveConfirm, error, splitPolyline, star, coords);
					}
				}
				for( int i=0; i<sizeSame; i++ ){
					Polyline3d	polylineSame = polylineListSame.get(i);
					DMPolyline splitPolyline = (DMPolyline)polyline.clone();
					splitPolyline.setPolyline(polylineSame);
					// Overlapping pieces get hidden kind 1 before their deleted pre-state is
					// stored.
					splitPolyline.setHiddenKind(1);
					splitPolyline.setDeleted(true);
					splitPolyline.storeState( stateEdit.getPreState());
					splitPolyline.setDeleted(false);
					data.addElement(splitPolyline, polyline);
					DMSceneUtil.addPolyline(splitPolyline, dmScene, offsetVector);
					Point3d			star   = splitPolyline.createPoint3dFirst();
					Polyline3d		coords = splitPolyline.createPolyline3d();
					double length = polylineSame.getLength2D();
					String error = splitPolyline.getFileName() + " 線(E2)を分割";
					error += " " + splitPolyline.getClassCode();
					error += " " + (++disivision) + "/" + numPolyline;
					error += " 上端線との重複=有";
					error += " 間断区分=" + splitPolyline.getHiddenKind();
					error += " " + DMInfo.getCodeName(splitPolyline.getClassCode(), polyline.is3D(), isExtend);
					error += " 長さ=" + Fmt.fmt(length, 3);
					undoDeleteInfoAll.addInfo(consecutiveConfirm, error, splitPolyline, star, coords);
				}
			}
		}
	}
}
