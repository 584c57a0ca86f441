/*
 * Shows a DXF drawing from the scalebar folder as a scale bar in the 3D view, placed at the
 * current reference point. actionPerformed checks the reference point, the TrunkScene and its
 * offset vector, and the folder. It then collects the .dxf files into fileDxf and opens
 * ScaleBarDialog with their base names. process0 removes any bar already shown and loads the file
 * at the given index. loadScaleBar wraps the loaded scene in a translated TransformGroup inside a
 * detachable BranchGroup. updateRefCoord moves a bar that is shown.
 */
package ixdefen.main;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFReader;
import ixdefen.j3d.loader.DXFLoader;
import ixdefen.j3d.loader.DXFScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * ３次元表示領域にDXFデータとして、スケールバーを表示する
 */
public class ScaleBarAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	static final String MENU_NAME = "スケールバー";
	/**
	 * The path is relative, so File resolves it against the process working directory.
	 */
	static final String FOLDER_NAME = "scalebar";

	/**
	 * Rebuilt on each menu call, in the same order as the names given to the dialog, so a dialog
	 * index selects the matching file.
	 */
	private File[] fileDxf;
	private AppMediator appMediator;
	/**
	 * Set together with branchGroup when a bar is loaded; both are null when no bar is shown.
	 */
	private TransformGroup transformGroup;
	private BranchGroup branchGroup;
	/**
	 * Taken from the dialog when a bar loads and reused by updateRefCoord.
	 */
	private double offsetHeight;
	private boolean isShowText;
	private ScaleBarDialog scaleBarDialog;

	/** コンストラクタ */
	public ScaleBarAction(AppMediator appMediator) {
		super("スケールバー...");
		this.appMediator = appMediator;
	}

	/** メニューの選択ごとに呼び出される */
	@Override
	public void actionPerformed(ActionEvent ae) {
		//参照点が表示されていなければ中断する
		int panel = appMediator.getPanelIndex(-1);
		Point3d refPoint = appMediator.getReferencePoint(panel);
		if (refPoint == null) {
			OkHelpDialog.showDialog("スケールバー",
				"参照点のXYZ座標が表示された状態で、このメニューを起動してください", "ScaleBarDialog",
				appMediator.getLandFrame());
			return;
		}

		TrunkScene trunkScene = appMediator.getTrunkScene();
		if(trunkScene == null) {
			appMediator.showWarningDialog(MENU_NAME, "３次元表示パネルがありません");
			return;
		}

		// A null offset vector means nothing is shown in 3D yet, so there is no frame to place the
		// bar in.
		if(trunkScene.getOffsetVector() == null) { //原点座標系が確定していないので表示しない
			appMediator.showWarningDialog(MENU_NAME, "３次元で表示されている地物がありません");
			return;
		}

		//フォルダが存在するかチェックする
		File scalebarFolder = new File(FOLDER_NAME);
		if (!scalebarFolder.exists()) {
			appMediator.showWarningDialog(MENU_NAME,
				"フォルダ[" + scalebarFolder.getAbsolutePath() + "]がありません");
			return;
		}
		if (!scalebarFolder.isDirectory()) {
			appMediator.showWarningDialog(MENU_NAME, "[" + scalebarFolder.getAbsolutePath() +
				"]はフォルダではありません");
			return;
		}
		//フォルダ下のファイルリストを確認する
		File[] fileArray = scalebarFolder.listFiles();
		// listFiles gives null on an I/O error.
		if (fileArray == null) {
			appMediator.showWarningDialog(MENU_NAME,
				"フォルダ[" + scalebarFolder.getAbsolutePath() + "]にはファイルがありません");
			return;
		}
		//フォルダ下にDXFファイルがあるか調べる
		ArrayList<File> listDxf = new ArrayList<File>(fileArray.length);
		for (int ix = 0; ix < fileArray.length; ix++) {
			if (StringUtil.isSameExtension(fileArray[ix].getName(), ".dxf")) {
				listDxf.add(fileArray[ix]);
			}
		}
		int total = listDxf.size();
		if (total == 0) {
			appMediator.showWarningDialog(MENU_NAME,
				"フォルダ[" + scalebarFolder.getAbsolutePath() + "]にはDXFファイルがありません");
			return;
		}

		Object fileObj[] = listDxf.toArray();
		//ファイル名の配列を取り出す
		fileDxf = new File[total];
		// toArray returns Object[]; the copy into File[] works because every element was added as
		// a File.
		System.arraycopy(fileObj, 0, fileDxf, 0, total);
		String[] name = new String[total];
		for (int ix = 0; ix < total; ix++) {
			name[ix] = StringUtil.getBodyName(fileDxf[ix].getName());
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created once and reused, and its name list is refreshed on every call.
		if (scaleBarDialog == null) {
			scaleBarDialog = new ScaleBarDialog(MENU_NAME, this);
			scaleBarDialog.initialize(name);
			scaleBarDialog.pack();
			scaleBarDialog.setLocationToCenter(landFrame);
		} else {
			scaleBarDialog.initialize(name);
		}

		scaleBarDialog.setVisible(true);
	} //actionPerformed

	/**
	 * スケールバーの表示を切り替える
	 * @param index スケールバーのファイル番号
	 */
	void process0(boolean showScaleBar, int index) {
		//一旦スケールバーをクリアする
		if (branchGroup != null) {
			appMediator.getTrunkScene().removeMapGroup(branchGroup);
			branchGroup = null;
			transformGroup = null;
		}
		if (showScaleBar) {
			//スケールバーデータ読み込み
			if (fileDxf == null) {
				ErrorLog.println("ScaleBarAction::process0 null fileDxf");
				return;
			}
			// An index out of range is logged and leaves no bar shown.
			if (index < 0 || fileDxf.length <= index) {
				ErrorLog.println("ScaleBarAction::process0 index=" + index);
				return;
			}
			loadScaleBar(fileDxf[index]);
		}
	} //process0

	/** スケールバーのファイル読み込み */
	private void loadScaleBar(File fileDxf) {
		LandReport rpt = appMediator.getLandReport();
		DXFReader dxfReader = new DXFReader();
		// 5 degrees, about 0.0873 radians.
		double arrowIncAngle = Math.toRadians(5.0);
		DXFData dxfData = dxfReader.readDxfFileAscii(fileDxf.getAbsolutePath(), false,
			arrowIncAngle, null, rpt, false);
		if (dxfData == null) {
			appMediator.showWarningDialog("スケールバー",
				fileDxf.getAbsolutePath() + "を開くことができませんでした");
			return;
		}

		TrunkScene trunkScene = appMediator.getTrunkScene();
		Vector3d offsetVector = trunkScene.getOffsetVector();
		double elevation2D = appMediator.getElevation2D(); //[m]
		isShowText = scaleBarDialog.isShowText();
		DXFLoader dxfLoader = new DXFLoader();
		DXFScene dxfScene = dxfLoader.load(dxfData, false,
			offsetVector,
			elevation2D, true,
			isShowText, false,
			0.0, null);
		if (dxfScene == null) {
			appMediator.showWarningDialog("スケールバー",
				fileDxf.getAbsolutePath() + "について３次元表示に失敗しました");
			return;
		}

		//参照点を取得し、スケールバー表示を調整する
		offsetHeight = scaleBarDialog.getOffset();
		int panel = appMediator.getPanelIndex(-1);
		Point3d refPoint = appMediator.getReferencePoint(panel);
		Vector3d vec3 = new Vector3d(refPoint.x, refPoint.y, refPoint.z + offsetHeight);
		Transform3D trans3 = new Transform3D();
		trans3.setTranslation(vec3);

		//TransformGroupノードの生成
		transformGroup = new TransformGroup();
		transformGroup.setCapability(12);
		transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		// Allows updateRefCoord to set a new translation later.
		transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		transformGroup.setTransform(trans3);
		transformGroup.addChild(dxfScene.getSceneGroup());
		//BranchGroupノードの生成
		branchGroup = new BranchGroup();
		// Lets process0 remove the group from the scene later.
		branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
		branchGroup.addChild(transformGroup);

		trunkScene.addMapGroup(branchGroup);
	} //loadScaleBar

	/**
	 * 参照点座標の変化をスケールバーの移動に反映させる
	 */
	void updateRefCoord(Point3d refPoint) {
		// Does nothing when no bar is shown; the new transform replaces the old one but keeps the
		// same height offset.
		if (transformGroup != null) {
			Vector3d vec3 = new Vector3d(refPoint.x, refPoint.y, refPoint.z + offsetHeight);
			Transform3D trans3 = new Transform3D();
			trans3.setTranslation(vec3);
			transformGroup.setTransform(trans3);
		}
	} //updateRefCoord
} //ScaleBarAction
