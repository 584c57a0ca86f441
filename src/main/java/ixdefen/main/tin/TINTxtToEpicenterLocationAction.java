/*
 * Reads earthquake epicenters from a CSV file and terrain heights from a folder of TIN text files,
 * and writes the terrain and the epicenters as 3D models to OBJ and DXF files. processDialog shows
 * the dialog, which holds every file path, radius and coordinate-system choice the later steps
 * read. process01 then runs the steps in order: load the CSV epicenters, sample the TIN into a
 * closed terrain solid, and build one sphere per epicenter. The spheres are grouped by magnitude
 * and saved together with the terrain. All geometry is clipped to one fixed rectangle of survey
 * coordinates, and a fixed depth is used as the floor.
 */
package ixdefen.main.tin;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.CheckSegmentTileUtil;
import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.obj.OBJWriter;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYUtil;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 震源位置のアクション
 * AppMediatorからLandFrameを得て、その中央にダイアログを表示する
 */
public class TINTxtToEpicenterLocationAction extends WelraTroAction {

	/**
     * このクラスのバージョン識別
     */
    private static final long	serialVersionUID= 1;

	/** 実行ボタン、メニューの名前 */
	private static final String MENU_NAME = "震源位置";

	/**
	 * The fixed working area in survey coordinates. MIN_Z is the flat bottom of the terrain solid,
	 * and it is also the depth limit at or below which epicenters and spheres are dropped.
	 */
	private static final double RESTRICTED_AREAS_MIN_X= -34463.498;
	private static final double RESTRICTED_AREAS_MIN_Y= -159890.159;
	private static final double RESTRICTED_AREAS_MAX_X= -29453.733;
	private static final double RESTRICTED_AREAS_MAX_Y= -154904.768;
	private static final double RESTRICTED_AREAS_MIN_Z= -4000;

	/** 測量座標系の小数点以下の有効桁（小数点第n位に丸める） */
	private static final double ROUND_PLACE= 0.001;

	/** 標高値をサンプリングする間隔[m] */
	private static final double SAMPLING_PITCH= 5;

	/** 保存するDXFのレイヤ名（マグニチュード0） */
	private static String DXF_LAYER_1= "1";
	/** 保存するDXFのレイヤ名（マグニチュード1） */
	private static String DXF_LAYER_2= "2";
	/** 保存するDXFのレイヤ名（マグニチュード2） */
	private static String DXF_LAYER_3= "3";


	/** 震源位置ダイアログ */
	private TINTxtToEpicenterLocationDialog tinTxtToEpicenterLocationDialog;



	/**
	 * コンストラクタ
     * @param	hasLicense			有償版ライセンスキーが登録済みの時はtrue
     * @param	appMediator			アプリケーション調停役
	 */
	public TINTxtToEpicenterLocationAction(boolean hasLicense, AppMediator appMediator) {
		// The inherited hasLicense flag is set here; processDialog reads it for the warning
		// prompt, and processSaveDxf passes its negation to the DXF writer.
		super(MENU_NAME, appMediator);
		super.hasLicense= hasLicense;

	}


	/**
	 * ダイアログを呼び出して閉じる
     * AppMediatorからLandFrameを得る
     * @return	OKでtrue
	 */
	@Override
	public boolean processDialog() {
		// ライセンスチェック（ライセンスがない場合、ダイアログ前に一部のデータしか保存しない旨、メッセージを出す）
		if(!hasLicense) {
			// Without a license the user must first confirm that only part of the data will be
			// saved; declining cancels the action before the dialog opens.
			if(!appMediator.showConfirmDialog("震源位置", "ライセンスがないので、一部のデータしか保存しません")) {
				return false;
			}
		}

		// ダイアログ
		LandFrame landFrame= appMediator.getLandFrame();
		// The dialog is built, packed and centred on the frame only the first time; later calls
		// just re-initialize it, so the window keeps its size and position.
		if(tinTxtToEpicenterLocationDialog == null) {
			tinTxtToEpicenterLocationDialog= new TINTxtToEpicenterLocationDialog("震源位置", appMediator);
			tinTxtToEpicenterLocationDialog.initialize();
			tinTxtToEpicenterLocationDialog.pack();
			tinTxtToEpicenterLocationDialog.setLocationToCenter(landFrame);
		} else {
			tinTxtToEpicenterLocationDialog.initialize();
		}
		tinTxtToEpicenterLocationDialog.setVisible(true);
		// Any close other than OK cancels the action, so process00 is never reached with
		// unconfirmed settings.
		if(!tinTxtToEpicenterLocationDialog.isOK()) {
			return false;
		}

		return true;
	}


	/**
	 * アクション実行項目
	 * @param	info	計測ステータス情報を格納する。
	 * @param	otherInfo	フレーム画面指定のステータス情報
	 * @param	otherRect3d	モデルの３次元範囲
	 * @return	常にtrue
	 */
	@Override
	public boolean process00(CheckInfo info, CheckInfo otherInfo, Rect3d otherRect3d) {
		////( 01 )///////////////////////////////////////////
		process01(info, otherInfo, otherRect3d);

		// Returns true even when a step inside process01 stops early; failures are shown through
		// the report and the error log instead.
		return true;
	}


	/**
	 * アクション実行項目
	 * ダイアログボタン処理
	 */
	private void process01(CheckInfo info, CheckInfo otherInfo, Rect3d otherRect3d) {
		////( 00 )///////////////////////////////////////////
		DataSet dataSet[]= processOpenCsv(info);
		// The CSV is read before the TIN, so a missing or empty epicenter file stops the action
		// before the costly terrain sampling starts.
		if(dataSet == null) {
			return;
		}


		////( 10 )///////////////////////////////////////////
		TriPoint	triPoint[]= process10(info, otherInfo, otherRect3d);
		if(triPoint == null) {
			return;
		}

		// Asks for a garbage collection after the large sampling grid is no longer needed, and
		// refreshes the memory display before the spheres are built.
		System.gc();
		appMediator.updateMemoryStatus();


		////( 20 )///////////////////////////////////////////
		process20(dataSet, triPoint, info, otherInfo, otherRect3d);
	}

	/**
	 * TIN(.txt)ファイルを読み込み、標高値をサンプリングして描画するための三角形ポリゴンを作る
	 * @return	三角ポリゴン、失敗時はnull
	 */
	private TriPoint[] process10(CheckInfo info, CheckInfo otherInfo, Rect3d otherRect3d) {
		String openString= tinTxtToEpicenterLocationDialog.getOpenTinTxt();
		if(openString == null || openString.length() == 0) {
			return null;
		}

		////( 10 )///////////////////////////////////////////
		File	tinFolder= new File(openString);
		if(!tinFolder.exists()) {
			landReport.report(Reportable.WARNING, "TIN(.txt)のフォルダ「" + tinFolder.getAbsolutePath() + "」がありません");
			return null;
		}

		// フォルダ内の全部のTIN(.txt)のリスト
		File	tinFile[]= TXTFileUtil.listupTxtFiles(tinFolder, landReport);
		if(tinFile == null) {
			landReport.report(Reportable.WARNING, "TIN(.txt)のフォルダ「" + tinFolder.getAbsolutePath() + "」には.txtファイルがありません");
			return null;
		}

		// The sampling rectangle is the fixed working area widened by expandRound with the 5 m
		// pitch.
		Rect2d triRect= new Rect2d(RESTRICTED_AREAS_MIN_X, RESTRICTED_AREAS_MIN_Y, RESTRICTED_AREAS_MAX_X, RESTRICTED_AREAS_MAX_Y);
		triRect.expandRound(SAMPLING_PITCH, SAMPLING_PITCH);

		// TIN(.txt)ファイルを読み込み、標高値をサンプリングする
		RectGridXY rectGridXY= RectGridXYUtil.createRectGridXyFromTin(tinFile, triRect, SAMPLING_PITCH, landReport);
		if(rectGridXY == null) {
			ErrorLog.println("TINTxtToEpicenterLocationAction::process10 rectGridXy is null");
			return null;
		}

		TriPointTile	triPointTile= RectGridXYUtil.createTriPointTile(rectGridXY);
		if(triPointTile == null) {
			ErrorLog.println("TINTxtToEpicenterLocationAction::process10 triPointTile is null");
			return null;
		}

		////( 11 )///////////////////////////////////////////
		TriPoint	triPoint[]= process11(triPointTile);
		if(triPoint == null) {
			return null;
		}
		// The count written here includes the bottom and side faces that process11 added.
		Chk.wrt("TINTxtToEpicenterLocationAction::process10 triPoint.length = " + Fmt.insertComma(triPoint.length));

		return triPoint;
	}


	/**
	 * 三角ポリゴンの底面を作成し、外周の側面も作成
	 * @param	inTile	三角ポリゴン
	 * @return	三角ポリゴン、中断時はnull
	 */
	private TriPoint[] process11(TriPointTile inTile) {
		TriPoint	inTriPoint[]= inTile.getTriPointArray();
		// The outline of the surface tile is used to decide which triangle edges lie on the outer
		// border and therefore need side walls.
		CheckSegmentTile	outlineTile= CheckSegmentTileUtil.createCheckSegmentTile(TriPointTileUtil.createPolygonOutsie(inTile));

		// Each surface triangle adds itself and one bottom triangle, plus two wall triangles for
		// each border edge, so three times the input size is only a starting capacity.
		ArrayList	arrayList= new ArrayList(inTriPoint.length * 3);

		for(int ii= 0; ii < inTriPoint.length; ii++) {
			arrayList.add(inTriPoint[ii]);
		}

		// This bounding box is filled but not read later in this method.
		Rect3d	rect3d= new Rect3d();
		rect3d.expand(inTriPoint);

		Point3d	p0[]= new Point3d[3];
		Point3d	p1[]= new Point3d[3];
		for(int ii= 0; ii < inTriPoint.length; ii++) {
			p0[0]= inTriPoint[ii].apex0;
			p0[1]= inTriPoint[ii].apex1;
			p0[2]= inTriPoint[ii].apex2;

			for(int jj= 0; jj < 3; jj++) {
				// The apexes are cloned so that lowering z to MIN_Z does not move the surface
				// triangle's own points.
				p1[jj]= (Point3d)p0[jj].clone();
				p1[jj].z= RESTRICTED_AREAS_MIN_Z;
			}

			// 底面は裏向きになるよう頂点順を入れ替える
			arrayList.add(new TriPoint(p1[0], p1[2], p1[1]));

			// [0]-[1], [1]-[2], [2]-[0]の辺を順に調べる
			for(int jj= 0; jj < 3; jj++) {
				// kk is the next apex with wrap-around: jj=0 gives kk=1, jj=1 gives 2, and jj=2
				// gives 0, so each of the three edges is visited once.
				int		kk= jj + 1;
				if(kk > 2) {
					kk= 0;
				}

				// An edge gets a wall only when both of its endpoints lie on the outline; inner
				// edges are shared by two triangles and must not get walls.
				if(!outlineTile.isOnSegment(p0[jj].x, p0[jj].y) ||
						!outlineTile.isOnSegment(p0[kk].x, p0[kk].y)) {
					continue;
				}

				// p1[jj]-p1[kk]-p0[kk]
				Point3d	r0= new Point3d(p1[jj].x, p1[jj].y, p1[jj].z);
				Point3d	r1= new Point3d(p1[kk].x, p1[kk].y, p1[kk].z);
				Point3d	r2= new Point3d(p0[kk].x, p0[kk].y, p0[kk].z);
				arrayList.add(new TriPoint(r0, r1, r2));


				// p1[jj]-p0[kk]-p0[jj]
				r0= new Point3d(p1[jj].x, p1[jj].y, p1[jj].z);
				r1= new Point3d(p0[kk].x, p0[kk].y, p0[kk].z);
				r2= new Point3d(p0[jj].x, p0[jj].y, p0[jj].z);
				arrayList.add(new TriPoint(r0, r1, r2));
			}
		}


		// The cancel flag is checked only after the whole loop, so a cancel still lets the loop
		// finish before null is returned.
		if(measureCanceled) {
			return null;
		}

		Object[]	array= arrayList.toArray();
		TriPoint	triPoint[]= new TriPoint[array.length];
		System.arraycopy(array, 0, triPoint, 0, array.length);

		Chk.wrt("TINTxtToEpicenterLocationAction::process11 triPoint " + inTriPoint.length + " -> " + triPoint.length);
		landReport.report(Reportable.REPORT, "地形の3Dモデルの三角ポリゴンの数 = " + Fmt.insertComma(triPoint.length));
		appMediator.showReportLastRow();

		return triPoint;
	}

 
	/**
	 * 震源モデル３Dの球のデータ生成
	 * 当敷地からはみ出る球は対象外
	 * @param 	dataSet	ダイアログで読み込んだcsvデータ
	 * @param 	triPoint	地形の三角ポリゴン
	 * @param	info	計測ステータス情報を格納する。
	 * @param	otherInfo	フレーム画面指定のステータス情報
	 * @param	otherRect3d	モデルの３次元範囲
	 */
	private void process20(DataSet dataSet[], TriPoint triPoint[], CheckInfo info, CheckInfo otherInfo, Rect3d otherRect3d) {
		// Sphere radii for magnitudes 0, 1 and 2, in that order, taken from the dialog.
		double radius[]= new double[3];
		Rect2d rect2d= new Rect2d(RESTRICTED_AREAS_MIN_X, RESTRICTED_AREAS_MIN_Y, RESTRICTED_AREAS_MAX_X, RESTRICTED_AREAS_MAX_Y);

		radius[0]= tinTxtToEpicenterLocationDialog.getRadius0();
		radius[1]= tinTxtToEpicenterLocationDialog.getRadius1();
		radius[2]= tinTxtToEpicenterLocationDialog.getRadius2();

		// One list of sphere triangles per magnitude group; index 0..2 matches the magnitude and
		// later picks the OBJ group and the DXF layer.
		ArrayList[]	arrayList= new ArrayList[3];
		for(int ii= 0; ii < arrayList.length; ii++) {
			arrayList[ii]= new ArrayList();
		}

		for(int ii= 0; ii < dataSet.length; ii++) {
			Point3d	point= dataSet[ii].createPoint3d();

			// 当敷地からはみ出る球は対象外
			if(!rect2d.isInside(point.x, point.y)) {
				continue;
			}
			// .Zが当敷地の最小より小さい場合も対象外
			if(dataSet[ii].coordZ <= RESTRICTED_AREAS_MIN_Z) {
				continue;
			}

			// 10.0 is only an initial value; every branch of the switch replaces it.
			double	range= 10.0;
			int		magnitude= dataSet[ii].getMagnitude();
			// 未知のマグニチュードは最大のグループに入れる
			int		listIndex= magnitude;
			switch(magnitude) {
			case 0:
				range= radius[0];
				break;
			case 1:
				range= radius[1];
				break;
			case 2:
				range= radius[2];
				break;
			// Any magnitude other than 0, 1 or 2, including negatives or a failed parse, is logged
			// and uses the magnitude 2 radius and list.
			default:
				ErrorLog.println("TINTxtToEpicenterLocationAction::process02 unknown magnitude=" + magnitude);
				range= radius[2];
				listIndex= 2;
				break;
			}

			// The sphere is built with radius range and then moved to the epicenter, so its
			// bounding box can be checked in survey coordinates.
			TriPoint	triPoint1[]= TriPointUtil.createSphere(range, 0.0, ROUND_PLACE);
			for(int jj= 0; jj < triPoint1.length; jj++) {
				triPoint1[jj].translate(point.x, point.y, point.z);
			}

			Rect3d	rect3d= new Rect3d();
			rect3d.expand(triPoint1);

			// 当敷地からはみ出る球は対象外（球の３Dの範囲で確認）
			if(rect3d.minX <= RESTRICTED_AREAS_MIN_X || rect3d.minY <= RESTRICTED_AREAS_MIN_Y ||
					 rect3d.minZ <= RESTRICTED_AREAS_MIN_Z ||
					 rect3d.maxX >= RESTRICTED_AREAS_MAX_X || rect3d.maxY >= RESTRICTED_AREAS_MAX_Y) {
				continue;
			}

			for(int jj= 0; jj < triPoint1.length; jj++) {
				arrayList[listIndex].add(triPoint1[jj]);
			}
		}


		////( 21 )///////////////////////////////////////////
		processSaveObj(triPoint, arrayList);
		processSaveDxf(triPoint, arrayList);
	}


	/**
	 * obj形式で保存
	 * @param 	triPoint0	地形の３Ｄモデル
	 * @param 	triPoint1	ダイアログで読み込んだcsvデータから震源の３Ｄモデル
	 */
	private void processSaveObj(TriPoint triPoint0[], ArrayList triPoint1[]) {
		String saveString= tinTxtToEpicenterLocationDialog.getSaveTinObj();
		if(saveString == null || saveString.length() == 0) {
			return;
		}

		// First pass: the bounding area and the total triangle count are gathered before the
		// OBJWriter is created, because its constructor takes both.
		Rect2d	area= new Rect2d();

		int		triPolygonCount= 0;

		for(int ii= 0; ii < triPoint1.length; ii++) {
			if(triPoint1[ii] == null || triPoint1[ii].size() == 0) {
				continue;
			}

			Object[]	triPoint1Array= triPoint1[ii].toArray();
			TriPoint	triPointArray[]= new TriPoint[triPoint1Array.length];
			System.arraycopy(triPoint1Array, 0, triPointArray, 0, triPoint1Array.length);

			area.expand(triPointArray);
			triPolygonCount+= triPointArray.length;
		}

		// 地形の三角ポリゴンを加える
		if(triPoint0 != null) {
			area.expand(triPoint0);
			triPolygonCount+= triPoint0.length;
		}


		OBJWriter	objWriter= new OBJWriter((Rect2d)area.clone(), triPolygonCount);
		// One more slot than there are sphere lists is kept for the terrain. With the three lists
		// made in process20, indexes 0..2 are the magnitude groups and 3 is the terrain.
		String	objGroupName[]= new String[triPoint1.length+1];	// 地形を加えたグループ
		String	objMaterialName[]= new String[triPoint1.length+1];	// 地形を加えたグループ

		for(int ii= 0; ii < triPoint1.length+1; ii++) {
			switch(ii) {
			case 0:
				// マテリアル -> グループの順に作成する
				objGroupName[ii]= "group_0";
				objMaterialName[ii]= "mtl_0";

				// The material is added before the group that refers to it. Sphere groups are
				// opaque; the terrain group uses a partly transparent light gray.
				objWriter.addMaterial(objMaterialName[ii], Color.YELLOW, 1);
				objWriter.addGroup(objGroupName[ii], objMaterialName[ii]);
				break;

			case 1:
				// マテリアル -> グループの順に作成する
				objGroupName[ii]= "group_1";
				objMaterialName[ii]= "mtl_1";

				objWriter.addMaterial(objMaterialName[ii], Color.MAGENTA, 1);
				objWriter.addGroup(objGroupName[ii], objMaterialName[ii]);
				break;

			case 2:
				// マテリアル -> グループの順に作成する
				objGroupName[ii]= "group_2";
				objMaterialName[ii]= "mtl_2";

				objWriter.addMaterial(objMaterialName[ii], Color.RED, 1);
				objWriter.addGroup(objGroupName[ii], objMaterialName[ii]);
				break;

			case 3:
				// マテリアル -> グループの順に作成する
				objGroupName[ii]= "group_3";
				objMaterialName[ii]= "mtl_3";

				objWriter.addMaterial(objMaterialName[ii], Color.LIGHT_GRAY, 0.3);
				objWriter.addGroup(objGroupName[ii], objMaterialName[ii]);
				break;

			default:
				ErrorLog.println("TINTxtToEpicenterLocationAction::processSaveObj switch ii=" + ii);
				break;
			}
		}

		for(int ii= 0; ii < triPoint1.length; ii++) {
			if(triPoint1[ii] == null || triPoint1[ii].size() == 0) {
				continue;
			}

			Object[]	arrayArray= triPoint1[ii].toArray();
			TriPoint	triPointArray[]= new TriPoint[arrayArray.length];
			System.arraycopy(arrayArray, 0, triPointArray, 0, arrayArray.length);

			for(int jj= 0; jj < triPointArray.length; jj++) {
				objWriter.addTriPoint(objGroupName[ii], triPointArray[jj], false);
			}
		}

		// 地形の三角ポリゴンを加える
		if(triPoint0 != null) {
			for(int ii= 0; ii < triPoint0.length; ii++) {
				// Terrain triangles are written into group_3 after all the spheres.
				objWriter.addTriPoint(objGroupName[3], triPoint0[ii], false);
			}
		}

		objWriter.writeObjFile(saveString, landReport, "三角ポリゴン数=" + Fmt.insertComma(triPolygonCount), false);
	}


	/**
	 * dxf形式で保存
	 * @param 	triPoint0	地形の３Ｄモデル
	 * @param 	triPoint1	ダイアログで読み込んだcsvデータから震源の３Ｄモデル
	 */
	private void processSaveDxf(TriPoint triPoint0[], ArrayList triPoint1[]) {
		String saveString= tinTxtToEpicenterLocationDialog.getSaveTinDxf();
		if(saveString == null || saveString.length() == 0) {
			return;
		}

		File		file= new File(saveString);
		// Three layers are added for the magnitude groups, each with its own color number; the
		// terrain goes on layer "0".
		DXFData 	dxfData= new DXFData(null, file.getName(), file.getAbsolutePath());
		dxfData.addLayer(DXF_LAYER_1, 2, 0);
		dxfData.addLayer(DXF_LAYER_2, 6, 0);
		dxfData.addLayer(DXF_LAYER_3, 1, 0);


		int	writeCount= 0;

		ArrayList[][] 	arrayList= null;
		for(int ii= 0; ii < triPoint1.length; ii++) {
			// Zero-area triangles are removed here, so writeCount counts only the faces actually
			// added, not the raw sphere triangles.
			TriPoint[]	triPoint= getTriPointFromArrayList(triPoint1[ii]);
			if(triPoint == null) {
				continue;
			}

			// Lists other than 0..2 would keep layer "0"; only layerName[0] is used for the face.
			String[]	layerName= new String[2];
			layerName[0]= "0";
			layerName[1]= "0";
			if(ii == 0) {
				layerName[0]= DXF_LAYER_1;
				layerName[1]= DXF_LAYER_1;
			}
			if(ii == 1) {
				layerName[0]= DXF_LAYER_2;
				layerName[1]= DXF_LAYER_2;
			}
			if(ii == 2) {
				layerName[0]= DXF_LAYER_3;
				layerName[1]= DXF_LAYER_3;
			}

			for(int jj= 0; jj < triPoint.length; jj++) {
				// A 3DFace takes four corners, so each triangle repeats apex2 as the fourth
				// corner.
				dxfData.add3DFace(
								triPoint[jj].apex0.x, triPoint[jj].apex0.y, triPoint[jj].apex0.z,
								triPoint[jj].apex1.x, triPoint[jj].apex1.y, triPoint[jj].apex1.z,
								triPoint[jj].apex2.x, triPoint[jj].apex2.y, triPoint[jj].apex2.z,
								triPoint[jj].apex2.x, triPoint[jj].apex2.y, triPoint[jj].apex2.z,
								layerName[0], 256, null);

				writeCount++;
			}
		}

		// 地形の三角ポリゴンを加える
		if(triPoint0 != null) {
			for(int jj= 0; jj < triPoint0.length; jj++) {
				dxfData.add3DFace(
								triPoint0[jj].apex0.x, triPoint0[jj].apex0.y, triPoint0[jj].apex0.z,
								triPoint0[jj].apex1.x, triPoint0[jj].apex1.y, triPoint0[jj].apex1.z,
								triPoint0[jj].apex2.x, triPoint0[jj].apex2.y, triPoint0[jj].apex2.z,
								triPoint0[jj].apex2.x, triPoint0[jj].apex2.y, triPoint0[jj].apex2.z,
								"0", 256, null);

				writeCount++;
			}
		}

		// The data extent is refreshed after all faces are added so that the written file covers
		// them.
		dxfData.updateDataRect();
		// The negated license flag is passed so that the writer can limit output when unlicensed.
		// The save is reported only when writing succeeds.
		if(dxfData.writeToFile(file.getAbsolutePath(), arrayList, !hasLicense, landReport)) {
			landReport.reportSave(file, "3DFaceの数=" + Fmt.insertComma(writeCount));
		}
	}




	/**
	 * ArrayListからTriPoint配列を得る
	 * @param 	triPoint0	ArrayListのTriPoint要素
	 * @return	面積0の三角ポリゴンを除いたもの、空の時はnull
	 */
	private TriPoint[] getTriPointFromArrayList(ArrayList triPoint0) {
		// An empty group gives null, so the caller skips it without writing any layer content.
		if(triPoint0.isEmpty()) {
			return null;
		}

		Object	tempArray[]= triPoint0.toArray();

		TriPoint	triPoint1[]= new TriPoint[tempArray.length];
		System.arraycopy(tempArray, 0, triPoint1, 0, tempArray.length);
		// If removing zero-area triangles yields null, that is logged and treated like an empty
		// group.
		TriPoint	triPoint[]= TriPointUtil.removeZeroArea3D(triPoint1);
		if(triPoint == null) {
			ErrorLog.println("TINTxtToEpicenterLocationAction::getTriPointFromArrayList null triPoint1");
			return null;
		}


		return triPoint;
	}


	/**
	 * csvファイルを開く
	 * @return	dataSet[]	震源のデータ群
	 */
	private DataSet[] processOpenCsv (CheckInfo info) {
		// Unlike the other steps, an empty CSV path is only logged and not reported to the user.
		String openString= tinTxtToEpicenterLocationDialog.getOpenCsv();
 		if(openString == null || openString.length() == 0) {
			ErrorLog.println("TINTxtToEpicenterLocationAction::processOpenCsv null string");
			return null;
		}

		File	csvFile= new File(openString);

		// CSVファイル存在せず
		if(!csvFile.exists()) {
			landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + "がありません");
			return null;
		}

		CSVData csvData= CSVData.readCsvFile(csvFile, landReport);
		if(csvData == null) {
			ErrorLog.println("TINTxtToEpicenterLocationAction::processOpenCsv null csvData");
			return null;
		}

		// 座標系
		int		coordSystemNumber= tinTxtToEpicenterLocationDialog.getCoordSystemNumber();

		// Row 0 is treated as a header and skipped, so rowCount-1 is the largest number of
		// epicenters.
		int		rowCount= csvData.getRowCount();
		ArrayList	arrayList= new ArrayList(rowCount-1);

		for(int ii= 1; ii < rowCount; ii++) {
			String[]	string= csvData.getString(ii);
			if(string == null) {
				Chk.wrt("TINTxtToEpicenterLocationAction::processOpenCsv null row ii=" + ii);
				continue;
			}

			// Rows with fewer than six columns are skipped, which keeps the column 5 read in
			// getMagnitude in range.
			if(string.length < 6) {
				Chk.wrt("TINTxtToEpicenterLocationAction::processOpenCsv string.length=" + string.length + " ii=" + ii);
				continue;
			}

			// 緯度経度から平面直角座標へ変換する
			String	stringBCoordX= string[2];
			String	stringLCoordY= string[3];
			double	coordX= StringUtil.parseDouble(stringBCoordX);
			double	coordY= StringUtil.parseDouble(stringLCoordY);
			// Columns 2 and 3 are passed to calcXYDegree in the order (column 3, column 2) with
			// the chosen coordinate system. Rows that fail to convert are logged and skipped.
			if(!BL2XY.calcXYDegree(coordY, coordX, coordSystemNumber)) {
				ErrorLog.println("TINTxtToEpicenterLocationAction::processOpenCsv" +
								" coordB=" + coordX + " coordL=" + coordY);
				continue;
			}

			// On success the converted values are read from BL2XY's static fields, so they must be
			// taken right after the call, before any other conversion.
			coordX= BL2XY.coordinateX;
			coordY= BL2XY.coordinateY;
			Chk.wrt("TINTxtToEpicenterLocationAction::processOpenCsv ii=" + ii +
							" coordX=" + coordX + " coordY=" + coordY);

			String	stringCoordZ= string[4];
			// 震源の深さ[km]をマイナスの標高値[m]にする
			double	coordZ= - StringUtil.parseDouble(stringCoordZ) * 1000;


			arrayList.add(new DataSet(coordX, coordY, coordZ, string));
		}

		// If no row survives the checks, null stops the whole action in process01.
		if(arrayList.isEmpty()) {
			ErrorLog.println("TINTxtToEpicenterLocationAction::processOpenCsv arrayList empty");
			return null;
		}


		Object[]	arrayArray= arrayList.toArray();
		DataSet[]	dataSet= new DataSet[arrayArray.length];
		System.arraycopy(arrayArray, 0, dataSet, 0, arrayArray.length);


		// Info情報を加える
		for(int ii= 0; ii < dataSet.length; ii++) {
			Point3d	point= dataSet[ii].createPoint3d();
			// Each epicenter is added to the info as a point, numbered from 1 in CSV order after
			// skipped rows are removed.
			info.addInfo(ii+1, "point", point, point);
		}

		return dataSet;
	}



	/**
	 * csvファイルの1行分のデータセット
	 */
	private class DataSet {
 		/** 測量座標値X[m] */
		double 	coordX;
 		/** 測量座標値Y[m] */
		double 	coordY;
 		/** 測量座標値Z[m] */
		double 	coordZ;

 		/** csvファイルからの文字列データ */
		String	string[];


		/**
		 * コンストラクタ
 		 * @param	coordX	測量座標値X[m]
 		 * @param	coordY	測量座標値Y[m]
 		 * @param	coordZ	測量座標値Z[m]
 		 * @param	string	csvファイルからの文字列データ
		 */
		DataSet(double coordX, double coordY, double coordZ, String string[]) {
			// Keeps the whole parsed row so that getMagnitude can read column 5 later.
			this.coordX= coordX;
			this.coordY= coordY;
			this.coordZ= coordZ;
			this.string= string;
		}

		/**
		 * 座標値からPoint3dを作る
		 * @return	Point3dオブジェクト
		 */
		Point3d createPoint3d() {
			return new Point3d(coordX, coordY, coordZ);
		}

		/**
		 * csvの6列目からマグニチュードを得る
		 * @return	マグニチュード
		 */
		int getMagnitude() {
			// Parses column 5; process20 sends any value other than 0, 1 or 2 to the largest
			// group.
			return StringUtil.parseInt(string[5]);
		}
	}

}
