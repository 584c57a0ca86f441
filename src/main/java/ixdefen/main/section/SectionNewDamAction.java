/*
 * Swing menu action that adds one dam to up to three shape layers: a closed ribbon polygon around
 * the input line, the input line itself as a polyline, and a center point. In the 2D view the user
 * clicks the line and then the center through two rubber-band handlers in turn: OperationPoly
 * passes the line to process0, and OperationCenter passes the point to process1. In the 3D view a
 * 20 m east-west line and a center 2 m north of the reference point are generated, and process1 is
 * called directly. process1 shows the attribute dialog. process2 then makes sure the target files
 * exist with the needed fields, appends the features inside one undoable edit, and refreshes the
 * reference point and the views. The line being worked on and the dialog are held in fields that
 * every step shares.
 */
package ixdefen.main.section;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPColor;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.j3d.loader.SHPScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.Map2DPanel;
import ixdefen.main.shp.SHPMediator;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.Rubberband;
import ixdefen.swing.RubberbandPolyline;
import ixdefen.swing.Rubberbandable;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class SectionNewDamAction extends AbstractAction {
	
	/**
	 * Menu labels; actionPerformed runs the 2D flow when menuName equals MENU_NAME_2D and the 3D
	 * flow for every other name.
	 */
	public static final String MENU_NAME_2D = "堰堤シェープ作成(2D)";
	public static final String MENU_NAME_3D = "堰堤シェープ作成(3D)";
	/**
	 * Label given at construction; it picks the branch in actionPerformed and names the dialog,
	 * the undo step and the final report.
	 */
	private String menuName;
	private AppMediator appMediator;
	/**
	 * Input line in map coordinates, read by process0 through processPoint. It is reset to null at
	 * each start and filled either from mouse input or from the generated east-west line. The
	 * processing steps read it without a null check, so it must be set before process2 runs.
	 */
	private Polyline2d polyline2dInput;
	
	//以下、フィールド定義
	//ポリゴン
	private String fieldNamePolygon[] = {"ELE", "NO", "NAME", "EX", "THICKNESS"};
	/**
	 * Parallel arrays: index i of the name, type, length and decimal arrays together describe one
	 * attribute field, so they must keep the same order. They serve both to create a missing file
	 * and to add missing fields to an existing one.
	 */
	private char fieldTypePolygon[] = {'N', 'C', 'C', 'C', 'N'};
	private int fieldLengthPolygon[] = {16, 16, 50, 50, 16};
	private int decimalLengthPolygon[] = {2, 0, 0, 0, 2};//小数第２位まで
	//ポリライン
	private String fieldNamePolyline[] = {"ELE", "NO", "NAME", "EX", "THICKNESS"};
	private char fieldTypePolyline[] = {'N', 'C', 'C', 'C', 'N'};
	private int fieldLengthPolyline[] = {16, 16, 50, 50, 16};
	private int decimalLengthPolyline[] = {2, 0, 0, 0, 2};//小数第２位まで
	//ポイント
	private String fieldNamePoint[] = {"NO", "NAME", "HEIGHT", "EX", "ELE", "SLOPE", "CROSS"};
	/**
	 * Point attributes also carry HEIGHT, SLOPE and CROSS, which only the point record receives;
	 * SLOPE keeps three decimals, the others two or none.
	 */
	private char fieldTypePoint[] = {'C', 'C', 'N', 'C', 'N', 'N', 'N'};
	private int fieldLengthPoint[] = {16, 50, 16, 50, 16, 16, 16, 16};
	private int decimalLengthPoint[] = {0, 0, 2, 0, 2, 3, 2};
	
	/**
	 * Created on first use in process1 and reused afterwards. Every later step reads the chosen
	 * method and the attribute values from it, so it is non-null whenever process2 runs.
	 */
	private SectionNewDamDialog sectionNewDamDialog;

	/**
	 * Instantiation
	 */
	public SectionNewDamAction(
		String menuName,
		AppMediator appMediator) {
			
		// The action text is the menu name followed by an ellipsis, e.g. "堰堤シェープ作成(2D)...".
		super(menuName + "...");
	
		this.menuName = menuName;
		this.appMediator = appMediator;
	}
	
	/**
	 * メニュー選択時の処理
	 * 2D表示では堰堤の線をマウスで入力し、3D表示では参照点の周りに線を作成する
	 */
	public void actionPerformed(ActionEvent ae) {
		
		//メニュー項目に応じて処理分岐
		if (menuName.compareTo(MENU_NAME_2D) == 0) {
			// Drops any line left from a previous run before the mouse input supplies a new one.
			polyline2dInput = null;
			// The 2D flow needs rubber-band input on the 2D map panel, so in the 3D view it stops
			// with a warning.
			if (appMediator.isView3D()) {
				String message = "[２D表示]でこのメニューを起動してください";
				appMediator.showWarningDialog(menuName, message); 
				return;
			}
			String message = "堰堤の中心線あるいは下流側の線をマウス左ボタンのクリックで"
			+ "入力してください\nダブルクリックで入力終了です\n"
			+ "その後、堰堤の中心をクリックしてください";
			boolean isContinue = appMediator.showConfirmDialog(menuName, message);
			// Declining the confirmation ends the action with nothing changed.
			if (!isContinue) { return; }
			
			// The constructor only installs the rubber-band handler and returns; the flow resumes
			// in OperationPoly.rubberbandEnded once the user double-clicks.
			new OperationPoly();//堰堤入力形状を取得する

		} else {//３Ｄ
			// Mirrors the check above, because this flow needs the reference point of the 3D view.
			if (!appMediator.isView3D()) {
				String message = "[３D表示]でこのメニューを起動してください";
				appMediator.showWarningDialog(menuName, message); 
				return;
			}
			
			polyline2dInput = null;
	
			int panelIndex = appMediator.getPanelIndex(-1);
			//現在の絶対座標系の参照点を取得
			Point3d ref = appMediator.getReferencePoint(panelIndex);
			// Without a reference point there is nothing to place the dam around, so the action
			// stops here.
			if (ref == null) {
				String message = "参照点が選択されていません";
				appMediator.showWarningDialog(menuName, message); 
				return;
			}
			
			String message = 
				"現在の参照点の北側に堰堤の中心点を、東西に下端側の線を作成します\n"
				+ "作成後、点の位置と線の形状を編集してください";
			boolean isContinue = appMediator.showConfirmDialog(menuName, message);
			if (!isContinue) { return; }
			
			//参照点を通る東西の線を入力形状として作成して、処理を進める
			polyline2dInput = new Polyline2d(2);
			polyline2dInput.add(ref.x - 10, ref.y);//西へ10m
			polyline2dInput.add(ref.x + 10, ref.y);//東へ10m
			
			process1(ref.x, ref.y + 2);//北向に2mずらす
		}
	}
	
	/**
	 * 入力された線を保持して、堰堤の中心点の入力に移る
	 */
	private void process0(Polyline2d polyline2dInput) {
		
		// Stores the clicked line before center input starts, because the later steps read it from
		// this field rather than from arguments.
		this.polyline2dInput = polyline2dInput;
		
		// Again this only installs a handler; process1 runs later from
		// OperationCenter.rubberbandEnded with the first clicked point.
		new OperationCenter();
	}
	
	/**
	 * 堰堤の情報を入力するダイアログを表示する
	 * OKなら堰堤の地物を作成する
	 */
	private void process1(double ax, double ay) {
		Chk.wrt("SectionNewDamAction::process1 posX=" + ax + "posY=" + ay);
		LandFrame landFrame = appMediator.getLandFrame();
		
		//堰堤の属性情報、中心線か側線かの種別を入力する
		if (sectionNewDamDialog == null) {
			sectionNewDamDialog = new SectionNewDamDialog(menuName, appMediator);
			sectionNewDamDialog.initialize();
			sectionNewDamDialog.pack();
			sectionNewDamDialog.setLocationToCenter(landFrame);
		} else {
			sectionNewDamDialog.initialize();
		}
		sectionNewDamDialog.show();
		// isOK is read as soon as show returns; Cancel ends the flow before any file is touched.
		if (!sectionNewDamDialog.isOK()) { return; }//CANCEL
		
		//堰堤シェープを編集する。対象ファイルを選択する
		//必要なら自動的に作成する
		process2(ax, ay);
	}
	
	/**
	 * 堰堤のポリゴン、ポリライン、ポイントの地物を
	 * 対応する地物ファイルに追加する
	 */
	private void process2(double ax, double ay) {
		
		//必要なファイルを確認し、なければ作成する
		validShpFiles();

		// validShpFiles runs first so that any file it creates, or any field it adds, is in place
		// before the lookup below searches the mediator list.
		SHPData shpDataPolygon = null;
		SHPData shpDataPolyline = null;
		SHPData shpDataPoint = null;
		SHPScene sceneShpPolygon = null;
		SHPScene sceneShpPolyline = null;
		SHPScene sceneShpPoint = null;
		
		//格納されている[SHPMediator]から処理対象ファイルを取得する
		ArrayList list = appMediator.getShpMediatorList();
		int size = list.size();
		// Files are matched by exact name. The polygon file is taken only for the center method,
		// the polyline file only for the face method, and the point file always. If several
		// mediators share a name, the last one in the list wins; null or empty names are skipped.
		for (int i = 0; i < size; i++) {
			SHPMediator mediator = (SHPMediator)list.get(i);
			SHPData shpData = mediator.getShpData();
			String fileName = shpData.getFileName();
			if (fileName == null || fileName.length() <= 0) { continue; }
			
			if (fileName.compareTo("entei_plg.shp") == 0
			&&  sectionNewDamDialog.isMethodCenter()) {
				shpDataPolygon = shpData;
				sceneShpPolygon = mediator.getShpScene();
				
			} else if (fileName.compareTo("entei_pll.shp") == 0
			&&  sectionNewDamDialog.isMethodFace()) {
				shpDataPolyline = shpData;
				sceneShpPolyline = mediator.getShpScene();
				
			} else if (fileName.compareTo("entei_pnt.shp") == 0) {
				shpDataPoint = shpData;//必ず処理する
				sceneShpPoint = mediator.getShpScene();
			} else {
				//処理の必要のないファイルなので、スキップする
				continue;
			}
		}
		
		appMediator.getSelectManager();
		//描画シーンの座標シフト用
		Vector3d offsetVector = appMediator.getOffsetVector();
		
		//Undo用情報を保持する
		GeoStateInfo info = new GeoStateInfo(offsetVector);
		//操作名
		GeoStateEdit edit = new GeoStateEdit(info, menuName);

		//まずポリゴンデータを処理する
		if (shpDataPolygon != null) {
			// All three features store their pre-edit state into the same GeoStateEdit, so a
			// single undo step covers every record added by this run.
			processPolygon(shpDataPolygon, sceneShpPolygon, edit);
		}
		//次にポリラインデータを処理する
		if (shpDataPolyline != null) {
			processPolyline(shpDataPolyline, sceneShpPolyline, ax, ay, edit);
		}
		//最後にポイントデータを処理する
		Point3d referPoint = null;//参照点座標
		if (shpDataPoint != null) {
			referPoint = processPoint(ax, ay, shpDataPoint, sceneShpPoint, edit);
			
		} else {
			// A missing point file is only logged; the polygon or polyline is still added and
			// registered for undo.
			ErrorLog.println("SectionNewDamAction::process2 null shpDataPoint");
		}

		//編集完了
		edit.end();

		//操作過程をUndoManager に登録する
		appMediator.addUndoableEdit(edit, false);
		
		//参照点を更新する
		if (referPoint != null) {
			// The reference point moves to the new center only when processPoint produced one.
			appMediator.updateRefCoord(referPoint, 4, -1);
		}
		
		//地物更新を表示する
		appMediator.updateDraw();
		appMediator.draw2D();
		
		//結果をレポートする
		appMediator.reportReport(menuName + " それぞれポリゴンとポイントのレコードを追加しました");
	}

	/**
	 * Builds a closed ribbon of the dam thickness around the input line and appends it as a new
	 * polygon record. Example: a thickness of 4.0 gives an offset width of 2.0 to each side of the
	 * line.
	 */
	private void processPolygon(SHPData shpData, SHPScene scene, GeoStateEdit edit) {
		
		LandReport landReport = appMediator.getLandReport();

		//入力線の両側に平行線を作成して、閉じたPolyline3d を作成する
		int np2 = polyline2dInput.size();
		double x2[] = polyline2dInput.getX();
		double y2[] = polyline2dInput.getY();
		
		//リボンの片側幅を設定する 
		double width = sectionNewDamDialog.getDamThickness() / 2;
		double ele = sectionNewDamDialog.getDamEle();
			
		// The buffers hold twice the input count of entries; npl and npr report how many entries
		// the offset routine actually filled.
		double xl[] = new double[np2 * 2]; double yl[] = new double[np2 * 2];
		double xr[] = new double[np2 * 2]; double yr[] = new double[np2 * 2];
		// The two calls differ only in the side flag, so xl/yl and xr/yr run along opposite sides
		// of the input line at the same width.
		int npl = Geom2d.getParallelPolyline(np2, x2, y2, true, width, true, xl, yl);
		int npr = Geom2d.getParallelPolyline(np2, x2, y2, false, width, true, xr, yr);
		
		Polyline3d polyline3dl = new Polyline3d(npl, xl, yl);
		Polyline3d polyline3dr = new Polyline3d(npr, xr, yr);
		//右線を反転して左線の終端に接続する
		polyline3dr.reverse();
			
		// Reversing the right side before appending makes the outline run out along one side and
		// back along the other. If each side returned two points, the outline has four vertices
		// here, and the closing point below makes five.
		polyline3dl.append(polyline3dr);
	
		//閉polygon にする
		boolean isClosed = true;
		// Repeats the first left vertex to close the ring; its -999.0 z, like every other z, is
		// overwritten by setZ below, so every vertex ends at the dam elevation.
		polyline3dl.append(xl[0], yl[0], -999.0);//z値は後で設定する
		// A ring that is not strictly closed is only logged; the record is still written.
		if (!polyline3dl.isClosedStrict()) { ErrorLog.println("SectionNewDamAction::processPolygon not closed"); }
		
		//面積が正の場合は向きを反転する
		double area2d = polyline3dl.getArea2D();
		// Reversing whenever the signed area is positive leaves the ring with a non-positive
		// signed area, so the stored orientation does not depend on the direction in which the
		// line was drawn.
		if (area2d > 0) { polyline3dl.reverse(); }
		polyline3dl.setZ(ele);
		
		//堰堤ポリゴンの地物を作成する
		SHPPolyline shpPolyline = new SHPPolyline(polyline3dl, isClosed, true, null);//地物データ作成
		SHPRecord shpRecord = shpData.createNewRecord();
		shpRecord.addElement(shpPolyline);

		//shpRecord にプロパティ値をセットする
		shpRecord.setAttributeDouble("ELE", sectionNewDamDialog.getDamEle());
		shpRecord.setAttributeMisc("NO", sectionNewDamDialog.getDamNo(), landReport);
		shpRecord.setAttributeMisc("NAME", sectionNewDamDialog.getDamName(), landReport);
		shpRecord.setAttributeMisc("EX", sectionNewDamDialog.getDamEx(), landReport);
		shpRecord.setAttributeDouble("THICKNESS", sectionNewDamDialog.getDamThickness());
		
		shpData.addRecord(shpRecord);//shpDataにレコードを追加する

		//Undo 用に追加前の状態を記録する
		shpPolyline.setDeleted(true);
		// Storing the pre-state while the feature is flagged deleted records it as absent before
		// the edit, so undo returns it to deleted. The flag is cleared right after, so the feature
		// is live now.
		shpPolyline.storeState(edit.getPreState());//地物の状態を記録する
		shpPolyline.setDeleted(false);//通常復帰

		//描画用データ作成 Linesを作成／追加する
		shpData.initColor();//新しい地物の色情報をセット
		// Without a scene for this file only the record is stored. With one, a line object is
		// added in the color chosen from the file name and attribute values, and its proxy and
		// scene are kept on the feature.
		if (scene != null) {
			Vector3d offsetVector = appMediator.getOffsetVector();
			double upShift = shpPolyline.getUpShift();
			String[] fieldNames = shpPolyline.getFieldNames();
			String[] fieldValues = shpPolyline.getFieldValues();
			Color3f color71 = SHPColor.getColor3f(shpData.getFileName(), fieldNames, fieldValues);
			shpPolyline.getSceneType();
			shpPolyline.setLinesProxy(scene.addPolyline(shpPolyline.getCount(),
						shpPolyline.getX(), shpPolyline.getY(), shpPolyline.getZ(), upShift,
						(isClosed)? 3 : 2, color71, 1.0f, offsetVector));//描画オブジェクトを保持する
			shpPolyline.setShpScene(scene);//Linesが登録されたsceneを保持する
		}
	}
	
	/**
	 * 側線が選択されている時に、入力線をポリラインの地物として追加する
	 * 指定点の位置に応じて線の方向を反転する
	 * @param ax 指定点のX座標値
	 * @param ay 指定点のY座標値
	 */
	private void processPolyline(SHPData shpData, SHPScene scene,
	double ax, double ay, GeoStateEdit edit) {
		
		LandReport landReport = appMediator.getLandReport();

		int np2 = polyline2dInput.size();
		double x2[] = polyline2dInput.getX();
		double y2[] = polyline2dInput.getY();

		double width = sectionNewDamDialog.getDamThickness() / 2;
		double ele = sectionNewDamDialog.getDamEle();

		// The input line is stored unchanged in plan, with every vertex raised to the dam
		// elevation.
		Polyline3d polyline3d = new Polyline3d(np2, x2, y2);
		polyline3d.setZ(ele);
		
		//指定点が線のどちら側にあるかを調べて、必要なら方向を反転する
		int side = Geom2d.getSidePolyline(ax, ay, np2, x2, y2, true);
		// When getSidePolyline reports side 2 for the center point relative to the line, the line
		// is reversed so the center falls on the other side. Any other result keeps the drawn
		// order.
		if (side == 2) {
			polyline3d.reverse();
		}
		
		//側線をそのまま地物ファイルに追加する
		boolean isClosed = true;
		SHPPolyline shpPolyline = new SHPPolyline(polyline3d, isClosed, true, null);
		SHPRecord shpRecord = shpData.createNewRecord();
		shpRecord.addElement(shpPolyline);

		//shpRecord にプロパティ値をセットする
		shpRecord.setAttributeDouble("ELE", sectionNewDamDialog.getDamEle());
		shpRecord.setAttributeMisc("NO", sectionNewDamDialog.getDamNo(), landReport);
		shpRecord.setAttributeMisc("NAME", sectionNewDamDialog.getDamName(), landReport);
		shpRecord.setAttributeMisc("EX", sectionNewDamDialog.getDamEx(), landReport);
		shpRecord.setAttributeDouble("THICKNESS", sectionNewDamDialog.getDamThickness());
		
		shpData.addRecord(shpRecord);//shpDataにレコードを追加する

		//Undo 用に追加前の状態を記録する
		shpPolyline.setDeleted(true);
		// Same pre-state recording as for the polygon, so undo removes this line together with the
		// other features of the run.
		shpPolyline.storeState(edit.getPreState());//地物の状態を記録する
		shpPolyline.setDeleted(false);//通常復帰
		
		//描画用データ作成 Linesを作成／追加する
		shpData.initColor();//新しい地物の色情報をセット
		if (scene != null) {
			Vector3d offsetVector = appMediator.getOffsetVector();
			double upShift = shpPolyline.getUpShift();
			String[] fieldNames = shpPolyline.getFieldNames();
			String[] fieldValues = shpPolyline.getFieldValues();
			Color3f color71 = SHPColor.getColor3f(shpData.getFileName(), fieldNames, fieldValues);
			shpPolyline.getSceneType();
			shpPolyline.setLinesProxy(scene.addPolyline(shpPolyline.getCount(),
						shpPolyline.getX(), shpPolyline.getY(), shpPolyline.getZ(), upShift,
						(isClosed)? 3 : 2, color71, 1.0f, offsetVector));//描画オブジェクトを保持する
			shpPolyline.setShpScene(scene);//Linesが登録されたsceneを保持する
		}
	}
	
	/**
	 * 堰堤の中心点をポイントの地物として追加する
	 * 中心線の場合は線上の最近点、側線の場合は指定点を使う
	 * @param ax 指定点のX座標値
	 * @param ay 指定点のY座標値
	 */
	private Point3d processPoint(double ax, double ay,
	SHPData shpData, SHPScene scene, GeoStateEdit edit) {
		
		LandReport landReport = appMediator.getLandReport();
	
		int np2 = polyline2dInput.size();
		double x2[] = polyline2dInput.getX();
		double y2[] = polyline2dInput.getY();

		double cx;
		double cy;
		//中心線からの場合は、線上の最近点を探す
		if (sectionNewDamDialog.isMethodCenter()) {
			boolean nearest = Geom2d.getNearestPoint(ax, ay, np2, x2, y2);
			if (nearest) {
				// The result comes back through static fields of Geom2d, so it is read
				// immediately, before any other Geom2d call can overwrite it.
				cx = Geom2d.intersectionX; cy = Geom2d.intersectionY;
			} else {
				ErrorLog.println("SectionNewDamAction::process1 cannot get nearest point");
				// Returning null leaves no point record, and process2 then skips the reference
				// point update.
				return null;//エラー
			}
			
		} else if (sectionNewDamDialog.isMethodFace()) {
			//側線からの場合は、指定点をそのまま使う
			cx = ax; cy = ay;
			
		} else {
			// With neither method chosen no point is made, although the point file was still
			// checked or created.
			ErrorLog.println("SectionNewDamAction::process1 not center, face");
			return null;
		}
		
		double ele = sectionNewDamDialog.getDamEle();
		
		//ポイント地物を作成する
		SHPPoint shpPoint = new SHPPoint(cx, cy, ele, true, true, null);
		SHPRecord shpRecord = shpData.createNewRecord();
		shpRecord.addElement(shpPoint);
		
		//shpRecord にプロパティ値をセットする
		shpRecord.setAttributeMisc("NO", sectionNewDamDialog.getDamNo(), landReport);
		shpRecord.setAttributeMisc("NAME", sectionNewDamDialog.getDamName(), landReport);
		//小数第２位まで
		shpRecord.setAttributeDouble("HEIGHT", sectionNewDamDialog.getDamHeight());
		shpRecord.setAttributeMisc("EX", sectionNewDamDialog.getDamEx(), landReport);
		//小数第２位まで
		shpRecord.setAttributeDouble("ELE", sectionNewDamDialog.getDamEle());
		//小数第３位まで
		shpRecord.setAttributeDouble("SLOPE", sectionNewDamDialog.getDamSlope());
		//小数第２位まで
		shpRecord.setAttributeDouble("CROSS", sectionNewDamDialog.getDamCross());

		shpData.addRecord(shpRecord);//shpDataにレコードを追加する
		
		//Undo 用に追加前の状態を記録する
		shpPoint.setDeleted(true);
		// Same deleted-flag trick as in processPolygon, so undo removes the point as well.
		shpPoint.storeState(edit.getPreState());//地物の状態を記録する
		shpPoint.setDeleted(false);//通常復帰
		
		//描画用データ作成
		shpData.initColor();//新しい地物の色情報をセット
		if (scene != null) {
			Vector3d offsetVector = appMediator.getOffsetVector();
			double upShift = shpPoint.getUpShift();
			String[] fieldNames = shpPoint.getFieldNames();
			String[] fieldValues = shpPoint.getFieldValues();
			Color3f color71 = SHPColor.getColor3f(shpData.getFileName(), fieldNames, fieldValues);
		
			shpPoint.getSceneType();
			// The value passed is 3 when the point reports is3D, otherwise 2.
			int dim = (shpPoint.is3D())? 3 : 2;
			shpPoint.setLinesProxy(scene.addPoint(
						shpPoint.getCoordX(), shpPoint.getCoordY(), shpPoint.getCoordZ(),
						upShift, dim, color71, offsetVector));//描画オブジェクトを保持する
			shpPoint.setShpScene(scene);//Linesが登録されたsceneを保持する
		}
		// process2 makes the returned point the new reference point.
		return shpPoint.getReferPoint();//参照点座標を返す
	}
	
	/**
	 * 堰堤の地物ファイルを確認する
	 * 存在すれば不足する属性を追加し、存在しなければ作成する
	 */
	private void validShpFiles() {
		// Scans the loaded files; for each method it either adds missing fields to the existing
		// file or creates a new one, and it handles the point file regardless of method. A null
		// array counts as no files, so every needed file is created.
		SHPData[] shpDataArray = appMediator.getShpDataArray();
		
		SHPData shpDataPolygon = null;
		SHPData shpDataPolyline = null;
		SHPData shpDataPoint = null;

		if (shpDataArray != null) {
			for (int i = 0; i < shpDataArray.length; i++) {
				String fileName = shpDataArray[i].getFileName();
				if (fileName == null || fileName.length() <= 0) { continue; }
				
				// Uses the same name and method rules as process2, so the files handled here are
				// the ones process2 later finds.
				if (fileName.compareTo("entei_plg.shp") == 0
				&&  sectionNewDamDialog.isMethodCenter()) {
					shpDataPolygon = shpDataArray[i];
					
				} else if (fileName.compareTo("entei_pll.shp") == 0
				&&  sectionNewDamDialog.isMethodFace()) {
					shpDataPolyline = shpDataArray[i];
							
				} else if (fileName.compareTo("entei_pnt.shp") == 0) {
					shpDataPoint = shpDataArray[i];

				} else {
					//処理の必要のないファイルなので、スキップする
					continue;
				}
			}
		}
		
		if (sectionNewDamDialog.isMethodCenter()) {
			if (shpDataPolygon != null) {
				validShpPolygon(shpDataPolygon);
			} else {
				createShpPolygon();
			}
		}
		if (sectionNewDamDialog.isMethodFace()) {
			if (shpDataPolyline != null) {
				validShpPolyline(shpDataPolyline);
			} else {
				createShpPolyline();
			}
		}
		if (shpDataPoint != null) {
			validShpPoint(shpDataPoint);
		} else {
			createShpPoint();
		}
	}
	
	/**
	 * 必要なフィールドが存在しているか確認する
	 * 不足していれば、追加する
	 */
	private void validShpPolygon(SHPData shpData) {
		LandReport landReport = appMediator.getLandReport();
		DBFData dbfData = shpData.getDbfData();
		
		// Only field names are compared: a field present under the right name is kept as is, even
		// if its type or length differ. Each missing field is appended and reported by name.
		for (int i = 0; i < fieldNamePolygon.length; i++) {
			
			if (!dbfData.hasFieldName(fieldNamePolygon[i])) {
				//不足しているフィールドを追加する
				shpData.appendAttribute(fieldNamePolygon[i], 
					fieldTypePolygon[i], fieldLengthPolygon[i], decimalLengthPolygon[i], null);
				landReport.report(Reportable.REPORT, shpData.getFileName()
					+ "に属性[" + fieldNamePolygon[i] + "]を追加しました");
			}
		}
	}
	
	/**
	 * 必要なフィールドが存在しているか確認する
	 * 不足していれば、追加する
	 */
	private void validShpPolyline(SHPData shpData) {
		LandReport landReport = appMediator.getLandReport();
		DBFData dbfData = shpData.getDbfData();
		
		// Same name-only check as for the polygon file, applied to the polyline fields.
		for (int i = 0; i < fieldNamePolyline.length; i++) {
			
			if (!dbfData.hasFieldName(fieldNamePolyline[i])) {
				//不足しているフィールドを追加する
				shpData.appendAttribute(fieldNamePolyline[i], 
					fieldTypePolyline[i], fieldLengthPolyline[i], decimalLengthPolyline[i], null);
				landReport.report(Reportable.REPORT, shpData.getFileName()
					+ "に属性[" + fieldNamePolyline[i] + "]を追加しました");
			}
		}
	}
	
	/**
	 * 必要なフィールドが存在しているか確認する
	 * 不足していれば、追加する
	 */
	private void validShpPoint(SHPData shpData) {
		LandReport landReport = appMediator.getLandReport();
		DBFData dbfData = shpData.getDbfData();
		
		// The loop is bounded by the number of point field names, and each missing one is appended
		// with the type, length and decimals at the same index.
		for (int i = 0; i < fieldNamePoint.length; i++) {
			
			if (!dbfData.hasFieldName(fieldNamePoint[i])) {
				//不足しているフィールドを追加する
				shpData.appendAttribute(fieldNamePoint[i], 
					fieldTypePoint[i], fieldLengthPoint[i], decimalLengthPoint[i], null);
				landReport.report(Reportable.REPORT, shpData.getFileName()
					+ "に属性[" + fieldNamePoint[i] + "]を追加しました");
			}
		}
	}
	
	/**
	 * Creates an empty polygon file from the polygon field arrays and registers it through
	 * SHPReadAction.process5. It then refreshes the file table and edit status so the new layer is
	 * listed before records are added. The offset and length arrays go in zero-filled, one slot
	 * per field.
	 */
	private void createShpPolygon() {
		LandReport landReport = appMediator.getLandReport();
		
		int fieldCount = fieldNamePolygon.length;
		int[] fieldOffset = new int[fieldCount];
		int[] fieldLength = new int[fieldCount];

		//新規SHPData作成
		SHPData shpData = new SHPData(5, 
			"entei_plg.shp", null,
			fieldNamePolygon, fieldTypePolygon, fieldLengthPolygon, decimalLengthPolygon,
			fieldOffset, fieldLength, landReport);

		//作成したファイルを登録する
		SHPReadAction.process5(shpData, 8, shpData.getFileName(),
					menuName, 0.0f, null, true, null, null, appMediator, false);

		//ファイルテーブルの更新
		appMediator.updateShpFileTablePanel();

		//編集ステータスを設定する
		appMediator.updateEditStatus();
	}
	
	/**
	 * Same steps as createShpPolygon, but for the point file and the point field set.
	 */
	private void createShpPoint() {
		LandReport landReport = appMediator.getLandReport();
		
		int fieldCount = fieldNamePoint.length;
		int[] fieldOffset = new int[fieldCount];
		int[] fieldLength = new int[fieldCount];

		//新規SHPData作成
		SHPData shpData = new SHPData(1, 
			"entei_pnt.shp", null,
			fieldNamePoint, fieldTypePoint, fieldLengthPoint, decimalLengthPoint,
			fieldOffset, fieldLength, landReport);

		//作成したファイルを登録する
		SHPReadAction.process5(shpData, 8, shpData.getFileName(),
					menuName, 0.0f, null, true, null, null, appMediator, false);

		//ファイルテーブルの更新
		appMediator.updateShpFileTablePanel();

		//編集ステータスを設定する
		appMediator.updateEditStatus();
	}
	
	/**
	 * Same steps as createShpPolygon, but for the polyline file and the polyline field set.
	 */
	private void createShpPolyline() {
		LandReport landReport = appMediator.getLandReport();
		
		int fieldCount = fieldNamePolyline.length;
		int[] fieldOffset = new int[fieldCount];
		int[] fieldLength = new int[fieldCount];

		//新規SHPData作成
		SHPData shpData = new SHPData(3, 
			"entei_pll.shp", null,
			fieldNamePolyline, fieldTypePolyline, fieldLengthPolyline, decimalLengthPolyline,
			fieldOffset, fieldLength, landReport);

		//作成したファイルを登録する
		SHPReadAction.process5(shpData, 8, shpData.getFileName(),
					menuName, 0.0f, null, true, null, null, appMediator, false);

		//ファイルテーブルの更新
		appMediator.updateShpFileTablePanel();

		//編集ステータスを設定する
		appMediator.updateEditStatus();
	}

	/**
	 * 堰堤の線をマウスで入力する
	 */
	private class OperationPoly implements Rubberbandable {
		
		/**
		 * Puts the current map panel into polyline rubber-band mode with a crosshair cursor and
		 * turns off zoom-rectangle dragging so the clicks go to line input; rubberbandEnded undoes
		 * all three.
		 */
		public OperationPoly() {

			//Map2DPanel を調べてRubberbandPolyline を設定する
			int panelIndex = appMediator.getPanelIndex(-1);
			Map2DPanel map2DPanel = appMediator.getMap2DPanel(panelIndex);

			RubberbandPolyline rubberbandPolyline = new RubberbandPolyline(
				2, true, map2DPanel);
			map2DPanel.cursorPushCrosshair();//Paneのカーソルが変更される
			map2DPanel.setRubberband(rubberbandPolyline, this);

			appMediator.setZoomRectEnabled(false);
		}
		
		/**
		 * Polylineをダブルクリックで入力完了する
		 * [process0]に処理を渡す
		 */
		public void rubberbandEnded(Rubberband rubberband) {
			Polyline2d polyline2d
				= ((RubberbandPolyline)rubberband).getPolyline2d();

			// The cleanup runs before the size check, so cursor, zoom and rubberband are restored
			// even when input is dropped. A line with fewer than two points ends the flow
			// silently.
			int panelIndex = appMediator.getPanelIndex(-1);
			Map2DPanel map2DPanel = appMediator.getMap2DPanel(panelIndex);
			//明示的に復帰させる
			map2DPanel.cursorPopAll();
		
			appMediator.setZoomRectEnabled(true);

			map2DPanel.setRubberband(null, null);

			//点の数が２未満なら終了する
			if (polyline2d.size() < 2) { return; }//エラー・処理終了

			//マウスで入力した折れ線を赤で表示する
			Graphics g = map2DPanel.getGraphics();
			// The red line is drawn straight onto the panel's Graphics through the panel's view
			// matrix as temporary feedback; finally disposes the Graphics even if drawing throws.
			if (g != null) {
				try {
					double matrix[][] = map2DPanel.getMatrix33ToView();
					g.setColor(Color.red);
					DrawUtil.drawPolyline(polyline2d.size(), polyline2d.getX(), polyline2d.getY(),
						matrix, g);
				} finally {
					g.dispose();
				}
			}

			//入力された線を引数とする処理を進める
			process0(polyline2d);
		}
	}
	
	/**
	 * 堰堤の中心点をマウスで入力する
	 */
	private class OperationCenter implements Rubberbandable {
		/**
		 * Set up like OperationPoly, but with different rubber-band arguments; only the first
		 * clicked point is used, as the dam center.
		 */
		public OperationCenter() {

			//Map2DPanel を調べてRubberbandPolyline を設定する
			int panelIndex = appMediator.getPanelIndex(-1);
			Map2DPanel map2DPanel = appMediator.getMap2DPanel(panelIndex);

			RubberbandPolyline rubberbandPolyline = new RubberbandPolyline(
				0, false, map2DPanel);
			map2DPanel.cursorPushCrosshair();//Paneのカーソルが変更される
			map2DPanel.setRubberband(rubberbandPolyline, this);

			appMediator.setZoomRectEnabled(false);
		}
		
		/**
		 * 点の入力が終了した時に処理する
		 */
		public void rubberbandEnded(Rubberband rubberband) {
	Chk.wrt("SHPMoveRegionAction::OperationPoly::rubberbandEnded invoked");
			Polyline2d polyline2d
				= ((RubberbandPolyline)rubberband).getPolyline2d();

			// Same cleanup before the empty check. With no point the flow ends, and the stored
			// line is left unused.
			int panelIndex = appMediator.getPanelIndex(-1);
			Map2DPanel map2DPanel = appMediator.getMap2DPanel(panelIndex);
			//明示的に復帰させる
			map2DPanel.cursorPopAll();
		
			appMediator.setZoomRectEnabled(true);

			map2DPanel.setRubberband(null, null);

			//点が入力されていなければ終了する
			if (polyline2d.size() == 0) { return; }//エラー・処理終了

			//マウスで入力した点を赤で表示する
			double ax[] = polyline2d.getX();
			double ay[] = polyline2d.getY();
			Graphics g = map2DPanel.getGraphics();
			if (g != null) {
				try {
					double matrix[][] = map2DPanel.getMatrix33ToView();
					g.setColor(Color.red);
					// Only the first entered point, ax[0] and ay[0], is drawn and then passed on
					// to process1.
					DrawUtil.drawPoint(ax[0], ay[0], 1, 5, matrix, g);
				} finally {
					g.dispose();
				}
			}

			//入力された点を引数とする処理を進める
			process1(ax[0], ay[0]);
		}
	}
}
