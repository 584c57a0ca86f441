/*
 * Collects target and reference classification codes through a reusable modal dialog, then cuts
 * every target line of the open DM data wherever it crosses a reference line. processDialog counts
 * the 2D and 3D codes present, builds or reuses the dialog and shows it. process00 then hands off
 * to process01, which gathers both line sets, indexes the reference lines into a CheckSegmentTile
 * and calls process02 once per target. process02 writes the pieces back into the DM data, the undo
 * state, the 3D scene and the confirmation table. process01 reads the codes from the cached
 * dialog, so processDialog must have run first.
 */
package ixdefen.main.dm;

import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.CheckSegmentTileUtil;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 線を他の線との交差位置で分割する
 */
public class DMDivideAtIntersectionAction extends WelraTroAction { 
    private static final long serialVersionUID = 1;
    
    /**
     * Passed to the superclass as the action name and reused as the title of the dialog and of the
     * warnings.
     */
    private static final String MENU_NAME = "線を他の線との交差位置で分割";
    
    /** ダイアログ */
    private DMDivideAtIntersectionDialog dmDivideAtIntersectionDialog;

    /**
     * コンストラクタ 
     */
    public DMDivideAtIntersectionAction(
            AppMediator appMediator  // in
    ) {
        super(MENU_NAME, appMediator);
    }
    
    /**
     * 事前ダイアログの処理 
     */
    @Override
    public boolean processDialog() {
        // 画面から情報を取得する 
        DMData[] dmDataArray = appMediator.getDmDataArray();
        // With no DM data open, a help-backed message is shown and the action stops before any
        // dialog is built.
        if(dmDataArray == null) {
            OkHelpDialog.showDialog(menuName, "開いて表示されているDMデータがありません",
                    "DMDivideAtIntersectionDialog", appMediator.getLandFrame());
            return false;
        }
        // 分類コードの出現数を調べる 
        int[] count2D = new int[10000];  // 2D線の分類コードの数 
        int[] count3D = new int[10000];  // 3D線の分類コードの数 
        countClassCode(dmDataArray, count2D, count3D);
        boolean isExtendDm = appMediator.isExtendDm();  // 拡張DMの場合true 
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built once and cached, so the typed codes and selections carry over to
        // later runs. Later runs only call initialize, which refreshes the counts and clears the
        // OK flag.
        if(dmDivideAtIntersectionDialog == null) {
            dmDivideAtIntersectionDialog = new DMDivideAtIntersectionDialog(
                    MENU_NAME, count2D, count3D, isExtendDm, appMediator);
            dmDivideAtIntersectionDialog.initialize(count2D, count3D, isExtendDm);
            dmDivideAtIntersectionDialog.pack();
            dmDivideAtIntersectionDialog.setLocationToCenter(landFrame);
        }
        else {
            dmDivideAtIntersectionDialog.initialize(count2D, count3D, isExtendDm);
        }
        // The dialog is modal, so this call blocks until OK or Cancel disposes it; isOK then tells
        // which button was used.
        dmDivideAtIntersectionDialog.setVisible(true);
        if(dmDivideAtIntersectionDialog.isOK() == false) {
            return false;
        }
        return true;
    }
    
    /**
     * 00番の処理 
     */
    @Override
    public boolean process00(
            CheckInfo checkInfo0,       // not null
            CheckInfo checkInfo1,       // not null
            GeoStateEdit preEdit        // not null if isUseUndo()
    ) {
        // Always reports success, even when process01 stops early; such stops are reported through
        // warnings or the report log instead.
        process01(checkInfo0, checkInfo1, preEdit);
        return true;
    }
    
    /**
     * 01番の処理 
     */
    private void process01(
            CheckInfo checkInfo0,       // not null
            CheckInfo checkInfo1,       // not null
            GeoStateEdit preEdit        // not null if isUseUndo()
    ) {
        // DMの全データを画面から取得する 
        DMData[] dmDataArray = appMediator.getDmDataArray();
        if(dmDataArray == null) {
            return;
        }
        // 対象の分類コードを配列に変換する
        boolean[] classCodeTarArray = new boolean[10000];
        // Fills the flag array from the dialog's text field and returns how many entries were
        // accepted; zero aborts with a warning.
        int numClassCodeTar = dmDivideAtIntersectionDialog.getClassCodeTar(classCodeTarArray);
        if(numClassCodeTar <= 0) {
            appMediator.showWarningDialog(MENU_NAME, "対象の分類コードが指定されていません");
            return;
        }
        landReport.report(Reportable.REPORT, "分類コード");
        // The extended-DM flag comes from the first data set only and is used here just to look up
        // code names for the report.
        boolean isExtendDm = dmDataArray[0].isFromExtendDm();
        for(int i = 0; i < classCodeTarArray.length; i++) {
            if(classCodeTarArray[i]) {
                landReport.report(Reportable.REPORT, "対象 " + i + " " + DMInfo.getCodeName(i, true, isExtendDm));
            }
        }
        // 参照の分類コードを配列に変換する
        boolean[] classCodeRefArray = new boolean[10000];
        int numClassCodeRef = dmDivideAtIntersectionDialog.getClassCodeRef(classCodeRefArray);
        if(numClassCodeRef <= 0) {
            appMediator.showWarningDialog(MENU_NAME, "参照の分類コードが指定されていません");
            return;
        }
        landReport.report(Reportable.REPORT, "分類コード");
        for(int i = 0; i < classCodeRefArray.length; i++) {
            if(classCodeRefArray[i]) {
                landReport.report(Reportable.REPORT, "参照 " + i + " " + DMInfo.getCodeName(i, true, isExtendDm));
            }
        }
        // 対象の線を取得する 
        DMPolyline[] tarPolylineArray = DMDataUtil.gatherDmPolyline(classCodeTarArray, dmDataArray);
        if(tarPolylineArray == null || tarPolylineArray.length == 0) {
            landReport.report(Reportable.WARNING, "対象の分類コードの面(E1)線(E2)がありません");
            return;
        }
        // 参照の線を取得する 
        DMPolyline[] refPolylineArray = DMDataUtil.gatherDmPolyline(classCodeRefArray, dmDataArray);
        if(refPolylineArray == null || refPolylineArray.length == 0) {
            landReport.report(Reportable.WARNING, "参照の分類コードの面(E1)線(E2)がありません");
            return;
        }
        // 参照配列からCheckSegmentTileを作成する 
        Polyline3d[] refPolylineArray3d = new Polyline3d[refPolylineArray.length];
        for(int i = 0; i < refPolylineArray.length; i++) {
            refPolylineArray3d[i] = refPolylineArray[i].createPolyline3d();
        }
        CheckSegmentTile checkSegmentTile = CheckSegmentTileUtil.createCheckSegmentTile(refPolylineArray3d);
        // 対象配列の要素を分割する 
        consecutiveChecked = 0;
        consecutiveConfirm = 0;
        for(int i = 0; i < tarPolylineArray.length; i++) {
            process02(tarPolylineArray[i], checkSegmentTile, 
                    checkInfo0, checkInfo1, preEdit);
        }
    }
    
    /**
     * 02番の処理 
     */
    private void process02(
            DMPolyline tarPolyline,  // not null 
            CheckSegmentTile checkSegmentTile,  // not null 
            CheckInfo checkInfo0,       // not null
            CheckInfo checkInfo1,       // not null
            GeoStateEdit preEdit        // not null if isUseUndo()
    ) {
        // 分割する 
        ArrayList dividedPolylineList = checkSegmentTile.getDividedPolyline(
                tarPolyline.getCount(), 
                tarPolyline.getX(), tarPolyline.getY(), tarPolyline.getZ(), 
                true, true);
        if(dividedPolylineList == null) {
            return;  // 交差なし 
        }
        // A single piece means the line was not cut, so the element is left untouched.
        if(dividedPolylineList.size() <= 1) {
            return;  // 分割なし 
        }
        // DMデータに反映する 
        Vector3d offset = appMediator.getOffsetVector();
        // The original element's state is stored before it is overwritten, so the pre-edit state
        // holds the uncut line.
        if(preEdit != null) {
            // 最初の１回だけ行う 
            tarPolyline.storeState(preEdit.getPreState());
        }
        Object[] object = dividedPolylineList.toArray();
        Chk.wrt("DMDivideAtIntersectionAction::process02 object.length = " + object.length);
        // One number per cut target, shared by all of its pieces, so they appear as one group in
        // the confirmation table.
        consecutiveConfirm = consecutiveConfirm + 1;
        for(int i = 0; i < object.length; i++) {
            Polyline3d polyline = (Polyline3d)object[i];
            polyline.roundMapPlace();
            DMPolyline newDmPolyline;
            Point3d place = new Point3d();
            // The first piece reuses the original element in place; every later piece becomes a
            // clone taken after this step, so it inherits the updated record type and other
            // attributes.
            if(i == 0) {
                // Record type 1 is kept only while the piece still closes in 2D. For example, a
                // ring cut at two points gives two open pieces, and both end up as type 2.
                if(tarPolyline.getRecordType() == 1 && ! polyline.isClosed2D()) {
                    tarPolyline.setRecordType(2);
                }
                tarPolyline.setPolyline(polyline);
                newDmPolyline = tarPolyline; 
                // After setPolyline, the last point of the first piece is the first cut position,
                // and it is used as the table entry's location.
                tarPolyline.getLast(place);
            }
            else {
                // 要素を増やす 
                newDmPolyline = (DMPolyline)tarPolyline.clone();
                newDmPolyline.setPolyline(polyline);
                // 要素をＤＭデータに追加する 
                DMData dmData = tarPolyline.getDmData();
                // The clone is added to the same DM data as the original, with the original passed
                // in alongside it.
                dmData.addElement(
                        newDmPolyline, 
                        tarPolyline);
                // Ｕｎｄｏバッファに登録する 
                if(preEdit != null) {
                    // The clone is stored with its deleted flag set, so the pre-edit state records
                    // it as absent. The flag is cleared right after so the piece stays live.
                    newDmPolyline.setDeleted(true);
                    newDmPolyline.storeState(preEdit.getPreState());
                    newDmPolyline.setDeleted(false);
                }
                // 表示を更新する 
                DMScene dmScene = tarPolyline.getDmScene();
                // Elements without a scene, or runs without an offset, get no display update.
                // Otherwise the new line keeps the original's hidden state and its 3D/2D dimension
                // (3 or 2).
                if(dmScene != null && offset != null) {
                    boolean isHidden = (tarPolyline.getHiddenKind() != 0);
                    newDmPolyline.getSceneType();
                    DMColorTable dmColorTable = dmData.getDmColorTable();
                    newDmPolyline.setLinesProxy(dmScene.addPolyline(
                            newDmPolyline.getCount(), 
                            newDmPolyline.getX(), newDmPolyline.getY(), newDmPolyline.getZ(), 
                            0.0, newDmPolyline.getClassCode(), 
                            newDmPolyline.is3D() ? 3 : 2, 
                            isHidden, dmColorTable, offset));
                    newDmPolyline.setDmScene(dmScene);
                }
                // For every later piece, its first point is the cut position where it begins.
                newDmPolyline.getFirst(place);
            }
            // 確認情報テーブルに加える 
            Polyline3d story = (Polyline3d)polyline.clone();
            // Entries read "分割 1/3", "分割 2/3" and "分割 3/3" for a line cut into three pieces, each
            // followed by the element's message text.
            checkInfo1.addInfo(consecutiveConfirm, 
                    "分割 " + (i + 1) + "/" + object.length + " " + DMInfo.getMessage(newDmPolyline, true), 
                    newDmPolyline, place, story);
        }
    }
    
    /**
     * 分類コードの数を調べる 
     */
    private void countClassCode(
            DMData[] dmDataArray,        // in, not null 
            int[] count2D,  // out, not null 
            int[] count3D                // out, not null 
    ) {
        // Null element arrays, deleted elements and codes outside 0 to count2D.length−1 are
        // skipped. Each remaining element adds one to the 3D or 2D count for its code.
        for(int i = 0; i < dmDataArray.length; i++) {
            DMPolyline[] elemArray = dmDataArray[i].getDmPolylineArray();
            if(elemArray == null) {
                continue;
            }
            for(int j = 0; j < elemArray.length; j++) {
                if(elemArray[j].isDeleted()) {
                    continue;
                }
                int classCode = elemArray[j].getClassCode();
                if(classCode < 0 || classCode >= count2D.length) {
                    continue;
                }
                if(elemArray[j].is3D()) {
                    count3D[classCode] = count3D[classCode] + 1;
                }
                else {
                    count2D[classCode] = count2D[classCode] + 1;
                }
            }
        }
    }
}
