package ixdefen.main;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultTreeModel;

import ixdefen.file.dem.DEMData;
import ixdefen.file.dm.DMData;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.dxf.DXFMediator;
import ixdefen.main.gc5.GC5Mediator0;
import ixdefen.main.gc6.GC6Mediator0;
import ixdefen.main.gik.GIKMediator;
import ixdefen.main.image.ImageMediator;
import ixdefen.main.imgt.IMGTMediator;
import ixdefen.main.jpgis.JPGISMediator;
import ixdefen.main.lem.LEMLOD0Mediator0;
import ixdefen.main.lod.LODMediator0;
import ixdefen.main.mem.MEMMediator;
import ixdefen.main.shp.SHPMediator;
import ixdefen.main.sim.SIMMediator;
import ixdefen.swing.GeoUndoManager;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.ErrorLog;
import ixdefen.util.Lang;
import ixdefen.util.MemoryStatable;
import ixdefen.util.ReferPointable;
import ixdefen.util.ZoomMediatable;
import org.jogamp.java3d.utils.behaviors.mouse.MouseBehaviorCallback;

/**
 * Holds every loaded data set's mediator in per-format lists, plus the undo manager and check
 * panels. The delete methods keep each list and the data tree in step.
 */
public class AppMediator implements ZoomMediatable
    			,ReferPointable, MouseBehaviorCallback, MemoryStatable {

	private GeoUndoManager geoUndoManager = new GeoUndoManager(10);
	private UndoLastAction undoLastAction;
    private RedoLastAction redoLastAction;

	private LandFrame landFrame;
	private DataManager dataManager;
	private SelectManager selectManager;
	private CheckedPanel checkedPanel; // チェック中用結果表示領域
	private AnnotationList annotationList; // 注釈編集用クラス
	private CoordList coordListChecked; // チェック中用座標値編集クラス
	private CoordList coordListConfirm; // 確定版用座標値編集クラス(点検用)
	private LandStatusBar landStatusBar;

	// SIM
	private ArrayList listSim = new ArrayList(5);
	// S-57
	private ArrayList listS57 = new ArrayList(5);
	// SLM
	private ArrayList listSlm = new ArrayList(5);
	// SHP
	private ArrayList listShp = new ArrayList(5);
	// JPGIS
	private ArrayList listJpgis = new ArrayList(5);
	// POI
	private ArrayList listPoi = new ArrayList(5);
	// LF2 地籍フォーマット2000
	private ArrayList listLf2 = new ArrayList(5);
	// NIF
	private ArrayList listNif = new ArrayList(5);

	// DM
	private ArrayList listDm = new ArrayList(5);

	// MEM
	private ArrayList listMem = new ArrayList(5);
	// DEM
	private ArrayList listDem = new ArrayList(5);
	// GSI
	private ArrayList listGsi = new ArrayList(5);

	// TIN
	private ArrayList listTin0 = new ArrayList(5);
	private ArrayList listTin1 = new ArrayList(5);
	private ArrayList listTin2 = new ArrayList(5);
	// TINグループごとのキャッシュ
	private TriPointTile triPointTileCache0 = null;
	private TriPointTile triPointTileCache1 = null;
	private TriPointTile triPointTileCache2 = null;

	// DXF
	private ArrayList listDxf = new ArrayList(5);

	// GIK
	private ArrayList listGik = new ArrayList(2);

	// 画像
	private ArrayList listImage0 = new ArrayList(5);
	private ArrayList listImage1 = new ArrayList(5);
	private ArrayList listImage2 = new ArrayList(5);

	// LOD等
	private LODMediator0 lodMediator0 = null;
	private GC5Mediator0 gc5Mediator0 = null;
	private GC6Mediator0 gc6Mediator0 = null;
	private LEMLOD0Mediator0 lemLod0Mediator0 = null;


	/**
	 * Maps action names to actions. getAction reads it and logs when a name has no entry.
	 */
	private HashMap hashMap = new HashMap();


	/**
	 * 指定したMEMメディエータを削除 null=すべて
	 * @param deleteMEMMediators 削除するMEMメディエータ
	 */
	void deleteMEM(MEMMediator[] deleteMEMMediators, boolean isImportNG) {

		// With nothing loaded, this returns before any check state or selection is cleared.
		if (listMem.size() == 0) {
			return;
		}
		if (deleteMEMMediators == null) { // すべて閉じる
			// A null argument means every loaded MEM. The list is copied to an array first because
			// the removal loop below shrinks listMem as it goes.
			int size = listMem.size();
			deleteMEMMediators = new MEMMediator[size];
			for (int i = 0; i < size; i++) {
				deleteMEMMediators[i] = (MEMMediator)listMem.get(i);
			}
    	}

		int length = deleteMEMMediators.length;
	    geoUndoManager.canUndoOrRedo();

		// チェック・確定・選択解除等、チェック中の処理を破棄
	    if(coordListChecked != null)
	    	coordListChecked.setCheckInfo(null,null);	// チェック中の点をクリア
	    if(coordListConfirm != null)
	    	coordListConfirm.setCheckInfo(null,null);	// 確定点をクリア
		if (checkedPanel != null)
			checkedPanel.setCheckInfo(null,null); // チェック中をクリア

		// Check results, confirmed points and the selection are dropped on every delete, even when
		// the deleted files had none of them.
		selectManager.setSelectedObject(null, null, false);

		// Annotations are cleared by file name, one call per deleted mediator, before any mediator
		// is torn down.
		if (annotationList != null) // 注釈編集用クラス更新
			for (int i = 0; i < length; i++)
				annotationList.clear(deleteMEMMediators[i].getMemData().getFileName());

		// 削除実行
		DefaultTreeModel treeModel = dataManager.getDefaultTreeModel();
		for (int i = 0; i < length; i++) {
	    	deleteMEMMediators[i].tearDown(treeModel, this);
	    	// Each passed mediator must be in listMem, or indexOf gives -1 and remove(-1) throws
	    	// after earlier entries are already torn down.
	    	listMem.remove(listMem.indexOf(deleteMEMMediators[i]));
		}

		draw2D();

	}

	/**
	 * 指定したDEMメディエータを削除 null=すべて
	 * @param deleteDEMMediators 削除するDEMメディエータ
	 */
	void deleteDEM(DEMMediator[] deleteDEMMediators, boolean isImportNG) {

		if (listDem.size() == 0) {
			return;
		}
		if (deleteDEMMediators == null) { // すべて閉じる
			int size = listDem.size();
			deleteDEMMediators = new DEMMediator[size];
			for (int i = 0; i < size; i++) {
				deleteDEMMediators[i] = (DEMMediator)listDem.get(i);
			}
    	}

		int length = deleteDEMMediators.length;
	    geoUndoManager.canUndoOrRedo();

		// チェック・確定・選択解除等、チェック中の処理を破棄
	    if(coordListChecked != null)
	    	coordListChecked.setCheckInfo(null,null);	// チェック中の点をクリア
	    if(coordListConfirm != null)
	    	coordListConfirm.setCheckInfo(null,null);	// 確定点をクリア
		if (checkedPanel != null)
			checkedPanel.setCheckInfo(null,null); // チェック中をクリア

		selectManager.setSelectedObject(null, null, false);

		// 削除実行
		DefaultTreeModel treeModel = dataManager.getDefaultTreeModel();
		for (int i = 0; i < length; i++) {
			deleteDEMMediators[i].tearDown(treeModel, this);
	    	// As in deleteMEM, every passed mediator must be present in listDem.
	    	listDem.remove(listDem.indexOf(deleteDEMMediators[i]));
		}

		draw2D();

	}

	/**
	 * 指定したTINメディエータを削除
	 * null の場合、sourceType=0 ならすべて、それ以外は該当する1件
	 * @param deleteTINMediators 削除するTINメディエータ
	 */
	public void deleteTIN(int tinGroupID, TINMediator[] deleteTINMediators, int sourceType) {

		// Only groups 0 to 2 exist; any other ID is logged and nothing is deleted.
		ArrayList listTin;
		switch(tinGroupID) {
		case 0:
			listTin = listTin0;
			break;
		case 1:
			listTin = listTin1;
			break;
		case 2:
			listTin = listTin2;
			break;
		default:
			ErrorLog.println("AppMediator::deleteTIN tinGroupID=" + tinGroupID);
			return;
		}
		if (listTin.size() == 0) {
			return;
		}

		if (deleteTINMediators == null) {
			// Only the delete-all path asks for confirmation; cancelling leaves every list
			// untouched.
			if(sourceType == 0) { // すべて閉じる
				if (!this.showConfirmDialog("TIN 全て閉じる", "すべてのTINデータを閉じます"))
					return;
				int size = listTin.size();
				deleteTINMediators = new TINMediator[size];
				for (int i = 0; i < size; i++) {
					deleteTINMediators[i] = (TINMediator)(listTin.get(i));
				}
			} else { //逐次1データ
				// Source types 2 and 11 to 19, and anything above 29, are logged and ignored.
				switch(sourceType) {
				case 1:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
					// 種別が一致する最初の1件だけ
					for (int i = 0; i < listTin.size(); i++) {
						TINMediator wrk = (TINMediator) listTin.get(i);
						if(wrk.getSourceType() == sourceType) {
							deleteTINMediators = new TINMediator[1];
							deleteTINMediators[0] = wrk;
							break;
						}
					}
					if(deleteTINMediators == null)
						return;
					break;
				default:
					ErrorLog.println("AppMediator::deleteTIN support sourceType=" + sourceType);
					return;
				}

			}
    	}

		// 削除実行
		DefaultTreeModel treeModel = dataManager.getDefaultTreeModel();
		int length = deleteTINMediators.length;
		for (int i = 0; i < length; i++) {
			deleteTINMediators[i].tearDown(treeModel);
			listTin.remove(listTin.indexOf(deleteTINMediators[i]));
		}

		// The group's tile cache is cleared after any removal, so a tile built from deleted TINs
		// is not reused.
		switch(tinGroupID) {
		case 0:
			triPointTileCache0 = null;
		break;
		case 1:
			triPointTileCache1 = null;
		break;
		case 2:
			triPointTileCache2 = null;
		break;
		}

	}
	/**
	 * 指定した画像メディエータを削除 null=すべて
	 * @param deleteImageMediators 削除する画像メディエータ
	 */
	public void deleteImage(int imageGroupID, ImageMediator[] deleteImageMediators, boolean isImportNG) {

		ArrayList listImage;
		switch(imageGroupID) {
		case 0:
			listImage = listImage0;
			break;
		case 1:
			listImage = listImage1;
			break;
		case 2:
			listImage = listImage2;
			break;
		default:
			ErrorLog.println("AppMediator::deleteImage imageGroupID=" + imageGroupID);
			return;
		}
		if (listImage.size() == 0) {
			return;
		}
		// Only the selection is cleared here; check results and undo history are kept.
		if (deleteImageMediators == null) { // すべて閉じる
			int size = listImage.size();
			deleteImageMediators = new ImageMediator[size];
			for (int i = 0; i < size; i++) {
				deleteImageMediators[i] = (ImageMediator)(listImage.get(i));
			}
    	}

		// 選択解除
		selectManager.setSelectedObject(null, null, false);

		// 削除実行
		DefaultTreeModel treeModel = dataManager.getDefaultTreeModel();
		int length = deleteImageMediators.length;
		for (int i = 0; i < length; i++) {
			deleteImageMediators[i].tearDown(treeModel, this);
			listImage.remove(listImage.indexOf(deleteImageMediators[i]));
		}

		draw2D();

	}
	/**
	 * 指定したLF2メディエータを削除 null=すべて
	 * @param deleteLF2Mediators 削除するLF2メディエータ
	 * @param isConfirm true なら確認メッセージを表示
	 */
	void deleteLF2(LF2Mediator[] deleteLF2Mediators, boolean isConfirm) {

		if (listLf2.size() == 0) {
			return;
		}
		if (deleteLF2Mediators == null) { // すべて閉じる
			int size = listLf2.size();
			deleteLF2Mediators = new LF2Mediator[size];
			for (int i = 0; i < size; i++) {
				deleteLF2Mediators[i] = (LF2Mediator)(listLf2.get(i));
			}
    	}

		int length = deleteLF2Mediators.length;

		// capture boolean of canUndo
	    boolean isDiscard = geoUndoManager.canUndoOrRedo();

        // With isConfirm false the files close without a prompt. Cancelling returns before any
        // state is changed.
        if (isConfirm) {
    		// 確認メッセージを表示
    		StringBuffer sbText = new StringBuffer();;
    		for(int i = 0; i < length; i++) {
    			if(i != 0)
    				sbText.append("\n");
    			sbText.append(deleteLF2Mediators[i].getLf2Data().getFileName());
    		}
    		boolean isOk = showConfirmDialog(
    				Lang.select("地籍フォーマット2000データを閉じる",
							"Close Chiseki format 2000 data"),
    				(sbText.toString())
					+ Lang.select("を閉じます。", " close")
					// UNDO関連メッセージ追加
					+ ((isDiscard) ? Lang.select("\nまた、編集メニューの[元に戻す]と[再実行]のため記録を削除します",
							"\n And delete undo-redo record") : ""));
    		if(!isOk)
    			return;
        }

		// チェック・確定・選択解除等、チェック中の処理を破棄
	    if(coordListChecked != null)
	    	coordListChecked.setCheckInfo(null,null);	// チェック中の点をクリア
	    if(coordListConfirm != null)
	    	coordListConfirm.setCheckInfo(null,null);	// 確定点をクリア
		if (checkedPanel != null)
			checkedPanel.setCheckInfo(null,null); // チェック中をクリア
		selectManager.setSelectedObject(null, null, false);

		if (annotationList != null) // 注釈編集用クラス更新
			for (int i = 0; i < length; i++)
				annotationList.clear(deleteLF2Mediators[i].getLf2Data().getFileName());
		// Undo history is discarded only when it held something. Both undo and redo actions are
		// then refreshed from the emptied manager.
		if(isDiscard) { // capture boolean of canUndo
            geoUndoManager.discardAllEdits(); // Undoを破棄
			// オブジェクトの状態を更新
			undoLastAction.update(geoUndoManager);
			redoLastAction.update(geoUndoManager);
		}

		// 削除実行
		DefaultTreeModel treeModel = dataManager.getDefaultTreeModel();
		for (int i = 0; i < length; i++) {
	    	deleteLF2Mediators[i].tearDown(treeModel, this);
	    	listLf2.remove(listLf2.indexOf(deleteLF2Mediators[i]));
		}

		draw2D();

	}

	/**
	 * 指定したGIKメディエータを削除 null=すべて
	 * @param deleteGIKMediators GIK
	 */
	void deleteGIK(GIKMediator[] deleteGIKMediators, boolean isImportNG) {

		if (listGik.size() == 0) {
			return;
		}
		if (deleteGIKMediators == null) { // すべて閉じる
			int size = listGik.size();
			deleteGIKMediators = new GIKMediator[size];
			for (int i = 0; i < size; i++) {
				deleteGIKMediators[i] = (GIKMediator)(listGik.get(i));
			}
    	}

		int length = deleteGIKMediators.length;
	    geoUndoManager.canUndoOrRedo();

		// チェック・確定・選択解除等、チェック中の処理を破棄
	    if(coordListChecked != null)
	    	coordListChecked.setCheckInfo(null,null);	// チェック中の点をクリア
	    if(coordListConfirm != null)
	    	coordListConfirm.setCheckInfo(null,null);	// 確定点をクリア
		if (checkedPanel != null)
			checkedPanel.setCheckInfo(null,null); // チェック中をクリア
		selectManager.setSelectedObject(null, null, false);

		if (annotationList != null) // 注釈編集用クラス更新
			for (int i = 0; i < length; i++)
				annotationList.clear(deleteGIKMediators[i].getGikData().getFileName());

		// 削除実行
		DefaultTreeModel treeModel = dataManager.getDefaultTreeModel();
		for (int i = 0; i < length; i++) {
	    	deleteGIKMediators[i].tearDown(treeModel, this);
	    	listGik.remove(listGik.indexOf(deleteGIKMediators[i]));
		}

		draw2D();

	}

	public AbstractAction getAction(String s) {
		AbstractAction action = (AbstractAction) hashMap.get(s);
		if (action == null)
			ErrorLog.println("AppMediator::getAction null action for " + s);
		return action;
	}

	public Rect3d getTotalDataBox() {
		return getTotalDataBox(0);
	}
	public Rect3d getTotalDataBox(int tinGroupID) {
		// Returns null both when nothing is loaded and when the union is not valid, so callers
		// test a single value.
		Rect3d rect3d = getTotalDataBoxWithoutCheck(tinGroupID);
		if (rect3d == null)
			return null;
		else if (rect3d.isValid())
			return rect3d;
		else
			return null;
	}
	public Rect3d getTotalDataBoxWithoutCheck(int tinGroupID) {

		Rect3d boundingBox = new Rect3d();

		// For key types 22, 24, 25 and 64, image groups 1 and 2 give the extent. For group 0, or
		// when their union is not valid, the general union below is used instead.
		switch (AppOpt.getOptKeyType()) {
		case 22:
		case 24:
		case 25:
		case 64:
			// 画像グループの範囲が有効ならそれを返す
			int size;
			ImageMediator imageMediator;
			switch (tinGroupID) {
			case 1:
				size = this.listImage1.size();
				for (int i = 0; i < size; i++) {
					imageMediator = (ImageMediator)this.listImage1.get(i);
					Rect3d boundingBox3d = imageMediator.getBoundingBox();
					if(boundingBox3d != null)
						boundingBox.union(boundingBox3d);
				}
			break;
			case 2:
				size = this.listImage2.size();
				for (int i = 0; i < size; i++) {
					imageMediator = (ImageMediator)this.listImage2.get(i);
					Rect3d boundingBox3d = imageMediator.getBoundingBox();
					if(boundingBox3d != null)
						boundingBox.union(boundingBox3d);
				}
			break;
			}

			if(boundingBox.isValid())
				return boundingBox;
			break;

		// Type 23 takes the extent from IMGTMediator alone, with z fixed at 0. A null rectangle
		// returns null without looking at any loaded data.
		case 23:
			Rect2d rect2d = IMGTMediator.getRect2dReal();
			if (rect2d != null) {
				boundingBox = new Rect3d(rect2d.minX, rect2d.minY, 0.0, rect2d.maxX, rect2d.maxY, 0.0);
				return boundingBox;
			} else {
				return null;
			}
		}

		Rect3d box_panel = null;
		Rect3d box_checked = null;
		Rect3d box_confirm = null;
		if (checkedPanel != null)
			box_panel = checkedPanel.getRect3d();
		if (coordListChecked != null)
			box_checked = coordListChecked.getRect3d();
		if (coordListConfirm != null)
			box_confirm = coordListConfirm.getRect3d();

		int size0 = this.listSim.size();
		int size1 = this.listS57.size();
		int size2 = this.listSlm.size();
		int size3 = this.listShp.size();
		int size4 = this.listJpgis.size();
		int size5 = this.listDxf.size();
		int size6 = this.listPoi.size();
		int size7 = this.listLf2.size();
		int size8 = this.listNif.size();
		int size9 = this.listDm.size();
		int size10 = this.listGik.size();

		int size11 = this.listMem.size();
		int size12 = this.listDem.size();
		int size13 = this.listGsi.size();
		int capacity_tins = this.listTin0.size() + this.listTin1.size() + this.listTin2.size();
		int capacity_images = this.listImage0.size();

		// With nothing loaded and no check boxes, this returns null rather than an empty box.
		// Images in groups 1 and 2 do not count in this test.
		if (box_panel == null && box_checked == null && box_confirm == null && size0 == 0 && size1 == 0 && size9 == 0
				    && size11 == 0 && size12 == 0 && size13 == 0
				    && size7 == 0 && size8 == 0 && capacity_tins == 0
				    && size2 == 0 && size3 == 0 && size6 == 0 && size5 == 0 && size10 == 0
				    && size4 == 0 && capacity_images == 0
				    && (lodMediator0 == null || lodMediator0.size() == 0)
				    && (gc5Mediator0 == null || gc5Mediator0.size() == 0)
				    && (gc6Mediator0 == null || gc6Mediator0.size() == 0)
				    && (lemLod0Mediator0 == null || lemLod0Mediator0.size() == 0)) {
			return null;
		}
		if (box_panel != null)
			boundingBox.expand(box_panel);
		if (box_checked != null)
			boundingBox.expand(box_checked);
		if (box_confirm != null)
			boundingBox.expand(box_confirm);
		for (int i = 0; i < size0; i++)
			boundingBox.union((((SIMMediator)(listSim.get(i))).getSimData().getBoundingBox()));
		for (int i = 0; i < size1; i++)
			boundingBox.union(((S57Mediator)(listS57.get(i))).getBoundingBox());
		for (int i = 0; i < size2; i++)
			boundingBox.union(((SLMMediator)(listSlm.get(i))).getBoundingBox());
		for (int i = 0; i < size3; i++)
			boundingBox.union(((SHPMediator)(listShp.get(i))).getBoundingBox());
		for (int i = 0; i < size4; i++)
			boundingBox.union(((JPGISMediator)(listJpgis.get(i))).getBoundingBox());
		for (int i = 0; i < size5; i++)
			boundingBox.union(((DXFMediator)(listDxf.get(i))).getBoundingBox());
		for (int i = 0; i < size6; i++)
			boundingBox.union(((POIMediator)(listPoi.get(i))).getBoundingBox());
		for (int i = 0; i < size7; i++)
			boundingBox.union((((LF2Mediator)(listLf2.get(i))).getLf2Data().getBoundingBox()));
		for (int i = 0; i < size8; i++)
			boundingBox.union((((NIFMediator)(listNif.get(i))).getNifData().getBoundingBox()));
		for (int i = 0; i < size9; i++)
			boundingBox.union((((DMMediator)(listDm.get(i))).getDmData().getBoundingBox()));
		for (int i = 0; i < size10; i++)
			boundingBox.union((((GIKMediator)(listGik.get(i))).getGikData().getBoundingBox()));

		// MEM
		for (int i = 0; i < size11; i++)
			boundingBox.union((((MEMMediator)(listMem.get(i))).getMemData().getBoundingBoxXY()));
		// DEM
		for (int i = 0; i < size12; i++) {
			// DEM mediators without data are skipped.
			DEMData demData = (((DEMMediator)(listDem.get(i))).getDemData());
			if(demData != null)
				boundingBox.union(demData.getBoundingBox());
		}
		for (int i = 0; i < size13; i++)
			boundingBox.union((((GsiMediator)(listGsi.get(i))).getGsiData().getRect3d()));

		// TIN
		int size = this.listTin0.size();
		// All three TIN groups are merged whatever tinGroupID is. The second size test stops the
		// loop if the list shrinks during iteration.
		for (int i = 0; i < size && i < this.listTin0.size(); i++) {
			Rect3d boundingBox_mem = ((TINMediator)this.listTin0.get(i)).getBoundingBox();
			if(boundingBox_mem != null)
				boundingBox.union(boundingBox_mem);
		}
		size = this.listTin1.size();
		for (int i = 0; i < size && i < this.listTin1.size(); i++) {
			Rect3d boundingBox_mem = ((TINMediator)this.listTin1.get(i)).getBoundingBox();
			if(boundingBox_mem != null)
				boundingBox.union(boundingBox_mem);
		}
		size = this.listTin2.size();
		for (int i = 0; i < size && i < this.listTin2.size(); i++) {
			Rect3d boundingBox_mem = ((TINMediator)this.listTin2.get(i)).getBoundingBox();
			if(boundingBox_mem != null)
				boundingBox.union(boundingBox_mem);
		}
		// Only image group 0 is part of the general extent.
		for (int i = 0; i < capacity_images; i++) {
			Rect3d boundingBox_mem = ((ImageMediator)this.listImage0.get(i)).getBoundingBox();
			if(boundingBox_mem != null)
				boundingBox.union(boundingBox_mem);
		}
		if (lodMediator0 != null)
			lodMediator0.expandDataBox(boundingBox);
		if (gc5Mediator0 != null)
			gc5Mediator0.expandDataBox(boundingBox);
		if (gc6Mediator0 != null)
			gc6Mediator0.expandDataBox(boundingBox);
		if (lemLod0Mediator0 != null)
			lemLod0Mediator0.expandDataBox(boundingBox);
		return boundingBox;

	}

	public LandFrame getLandFrame() {
		return landFrame;
	}

	public DataManager getDataManager() {
		return dataManager;
	}

	public LandStatusBar getLandStatusBar() {
		return landStatusBar;
	}

	/**
	 * Returns the live list, not a copy. IDs outside 0 to 2 are logged and give null.
	 */
	public ArrayList getTinMediatorList(int tinGroupID) {
		switch(tinGroupID) {
		case 0:
			return listTin0;
		case 1:
			return listTin1;
		case 2:
			return listTin2;
		}
		ErrorLog.println("AppMediator::getTinMediatorList tinGroupID=" + tinGroupID);
		return null;
	}

	/**
	 * グループ0の最後のTINを返す
	 */
	public TINMediator getTinMediatorLast() {

		// Looks at group 0 only, whatever other groups hold; null when it is empty.
		ArrayList listTin = listTin0;
		TINMediator tinMediator;
		int length = listTin.size();
		if (length > 0) {
			tinMediator = (TINMediator)listTin.get(length - 1);
			return tinMediator;
		}
		return null;
	}

	public ArrayList getDmMediatorList() {
		return listDm;
	}
	// チェック対象外を除外
	public ArrayList getDmMediatorListForCheck() {
		// Returns null instead of an empty list, both when no DM is loaded and when every DM is
		// excluded from checks.
		int size = this.listDm.size();
		if(size == 0) {
			return null;
		}

		ArrayList listDmWork = new ArrayList(size);
		for(int i = 0; i < size; i++) {
			DMMediator dmMediator = (DMMediator)this.listDm.get(i);
			// チェック対象外を除外
			if(dmMediator.getDmData().isNotCheckSubject() == false)
				listDmWork.add(dmMediator);
		}
		if(listDmWork.size() == 0) {
			return null;
		}

		return listDmWork;
	}
	public DMData[] getDmDataArray() {
		int size = this.listDm.size();
		if(size == 0) {
			return null;
		}
		DMData[] dataArray = new DMData[size];
		for(int i = 0; i < size; i++) {
			DMMediator dmMediator = (DMMediator)this.listDm.get(i);
			dataArray[i] = dmMediator.getDmData();
		}

		return dataArray;
	}
	public DMData[] getDmDataArrayForCheck() {

		// Order follows listDm with excluded entries dropped.
		ArrayList listDmWork = getDmMediatorListForCheck();
		if(listDmWork == null) {
			return null;
		}
		int size = listDmWork.size();
		if(size == 0) {
			return null;
		}
		DMData[] dataArray = new DMData[size];
		for(int i = 0; i < size; i++) {
			DMMediator dmMediator = (DMMediator)listDmWork.get(i);
			dataArray[i] = dmMediator.getDmData();
		}

		return dataArray;
	}

	public ArrayList getMemMediatorList() {
		return listMem;
	}
	public ArrayList getDemMediatorList() {
		return listDem;
	}

	/**
	 * DEMメディエータの配列 空ならnull
	 */
	DEMMediator[] getDemMediatorArray() {

		// Null rather than an empty array when no DEM is loaded.
		if(this.listDem.isEmpty() == true) {
			return null;
		}

		int size = this.listDem.size();
		DEMMediator[] mediators = new DEMMediator[size];
		for(int i = 0; i < size; i++) {
			mediators[i] = (DEMMediator)this.listDem.get(i);
		}

		return mediators;
	}

}
