/*
 * Computes sediment (silting) areas at successive depths from every cross-section DXF file in a
 * folder, writing one CSV table per file, an optional confirmation DXF per file and check and
 * volume entries in two CheckInfo sets. processDialog creates the dialog, checks the folder and
 * must run before process00, because every later method reads its paths, layer names and pitches
 * from that dialog. process01 lists the files, saveCsv opens the CSV, and writeSections calls
 * processDxfFile once per file. processDxfFile builds the closed valley polygon from the ground
 * and structure layers, then the silting lines, then the area table. createValleyPolygon sets
 * isValleyPolygonApprox, and writeSectionCsv reads it for the same file, so that order must hold.
 */
package ixdefen.main.dxf;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFLayerUtil;
import ixdefen.file.dxf.DXFOudanStation;
import ixdefen.geometry.Area2Util;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline2dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * <pre>
 * 横断図が複数あるDXFファイルから堆砂量CSVを計算する。
 * 
 * （１）メニューを選択されるとダイヤログが出てくる。
 *    
 *    １）横断図が複数あるDXFファイルのフォルダ選択
 *    ２）確認用DXF保存フォルダ
 *    ３）計算書の保存ファイル(*.csv)名
 *    ４）堆砂線を表す断面図のレイヤ
 *    ５）地形を表す断面図のレイヤ
 *    ６）構造物を表す断面図のレイヤ
 *    ７）深さ方向の計算ピッチ(メートル)
 *    
 * （２）複数の断面図から断面積を計算し、確認用DXFファイルと計算書を保存する。
 * </pre>
 */
public class DXFSectionToCsvSilting0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	//******************************************************************
	// フィールド
	//******************************************************************
    /** メニュー項目名 */
    private static final String MENU_NAME = "横断図から堆砂量を計算";

    private static final double COORDINATE_Z = 0d;

	/** 確認用DXFファイル名bodyにつける文字列 */
	private static final String POST_FILE_NAME_DXF = "_確認用";

	/** 確認用DXFを出力する座標小数点以下桁数 */
	private static final int DECIMAL_PLACE_DXF = 6;
 
	/** 近似ポリゴン作成時のサンプル距離ピッチ(メートル) */
	private static final double SAMPLING_PITCH = 0.001;
	
	/** 近似した地形ポリゴンを間引く距離(メートル) */
	private static final double APPROXIMATE_DISTANCE = 0.0001;
	private static final double COORD_Z_ZERO = 0.0;

	/** 地形をPolylineで作成した場合、approxを実行したかどうか */
	private boolean isValleyPolygonApprox;

	/**
	 * Created on the first processDialog call and reused afterwards; process01 and the methods
	 * after it dereference it without a null check.
	 */
	private DXFSectionToCsvSilting0Dialog dxfSectionToCsvSilting0Dialog;

	//******************************************************************
	// コンストラクタ
	//******************************************************************
	public DXFSectionToCsvSilting0Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
		// Only a starting value; createValleyPolygon overwrites it for each file before
		// writeSectionCsv reads it.
		this.isValleyPolygonApprox = false;
}

	//******************************************************************
	// メソッド
	//******************************************************************

	/**
	 * <PRE>
	 * 処理ダイアログを出す。
	 * Processes a dialog.
	 * <PRE>
	 * @return true =ダイヤログOK, false=「戻る」か「キャンセル」が押された。
	 * false when  return button or cancel button is pressed.
	 */
	@Override
	public boolean processDialog() {
		// The license state is set again on every run; processDxfFile later turns hasLicense ==
		// false into trial mode when it writes the confirmation DXF.
		if(AppOpt.isLicenseOK()) {
			hasLicense = true;
		} else {
			appMediator.showWarningDialog(this.menuName, "ライセンスがないので、一部のデータしか保存しません");
			hasLicense = false;
		}

    	LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centered only once; later runs just re-initialize its
		// fields, so its size and position are kept.
		if (dxfSectionToCsvSilting0Dialog == null) {
			dxfSectionToCsvSilting0Dialog = new DXFSectionToCsvSilting0Dialog(MENU_NAME, appMediator);
			dxfSectionToCsvSilting0Dialog.initialize();
			dxfSectionToCsvSilting0Dialog.pack();
			dxfSectionToCsvSilting0Dialog.setLocationToCenter(landFrame);

		} else {
			dxfSectionToCsvSilting0Dialog.initialize();
		}

		dxfSectionToCsvSilting0Dialog.setVisible(true);

		// Any result other than OK ends the run before the folder is checked.
		if(dxfSectionToCsvSilting0Dialog.isOK()==false) {
			return false;
		}
		
		// The input path must be an existing directory; a single DXF file is rejected here with a
		// warning.
		String openDxf = dxfSectionToCsvSilting0Dialog.getOpenDxf();
		File file = new File(openDxf);
		if(file.exists()==false) {
			appMediator.showWarningDialog(MENU_NAME, openDxf +"がありません");
			return false;
		}

		if(file.isDirectory()==false) {
			appMediator.showWarningDialog(MENU_NAME, openDxf +"はフォルダではありません");
			return false;
		}

    	this.appMediator.popReportPanel();

		return true;
	}

	/**
	 * <PRE>
     * メニューの処理を開始する。
	 * </PRE>
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo volumeInfo, Rect3d dataRect) {
		// process01 reports its own failures through dialogs or landReport, so the caller gets
		// true even when nothing was written.
		this.process01(checkInfo, volumeInfo, dataRect);
		return true;
	}

	private void process01(CheckInfo checkInfo, CheckInfo volumeInfo, Rect3d dataRect) {
		
		//==================================================================
		// 存在チェック
		//==================================================================
		String openDxf = dxfSectionToCsvSilting0Dialog.getOpenDxf();
		File file = new File(openDxf);
		// process01 checks the folder again rather than relying on the earlier result from
		// processDialog.
		if(file.exists()==false) {
			appMediator.showWarningDialog(MENU_NAME, openDxf +"がありません");
			return ;
		}

		if(file.isDirectory()==false) {
			appMediator.showWarningDialog(MENU_NAME, openDxf +"はフォルダではありません");
			return;
		}

		//==================================================================
		// 横断図 DXF ファイルを列挙する
		//==================================================================
		File[] files = DXFFileUtil.listupDxfFiles(file, landReport);
		// A null list ends the run before the CSV file is created.
		if(files==null) {
			return;
		}

		landReport.report(Reportable.REPORT, "深さ方向の計算ピッチ(メートル) = " + dxfSectionToCsvSilting0Dialog.getDepthPitch());

		
		//==================================================================
		// DXFファイル順に、OutMiscファイルに保存し、確認用DXFを作成
		//==================================================================
		this.saveCsv(files, checkInfo, volumeInfo, dataRect);
	}

	private void saveCsv(File[] files, CheckInfo checkInfo, CheckInfo volumeInfo, Rect3d dataRect) {

		String saveCsvMisc = this.dxfSectionToCsvSilting0Dialog.getSaveCsvMisc();

		File file = new File(saveCsvMisc);
		
		
		try {
			// The CSV is created or truncated before any DXF is read, so an unopenable path stops
			// the whole run with one warning and no section is processed.
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			PrintStream out = new PrintStream(bufferedOutputStream);
			
			this.writeSections(files, out, checkInfo, volumeInfo, dataRect);
			
			// Closing the PrintStream flushes the BufferedOutputStream; without it, buffered rows
			// could be lost.
			out.close();

			landReport.report(Reportable.REPORT, file.getAbsolutePath()  + "　保存しました");

		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "を保存のため開くことができません");
		} catch (IOException e) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "保存でエラーが発生しました");
		}
		
	}

	/**
	 * <PRE>
	 * 複数の横断図を読み込む。
	 * Reads sections.
	 * <PRE>
	 * @param files 横断図のDXFファイル
	 * @param out CSVファイル用の出力ストリーム
	 * @param checkInfo 地形・構造物・堆砂線の確認用Info
	 * @param volumeInfo 堆砂ポリゴンのInfo
	 * @param dataRect データ範囲
	 */
	private void writeSections(File[] files, PrintStream out, CheckInfo checkInfo, CheckInfo volumeInfo, Rect3d dataRect) {
		
		// Null means no confirmation DXF is written; an empty path gives null silently, and a
		// missing folder gives null with a warning.
		File dirSaveDxf = null;

		String path = this.dxfSectionToCsvSilting0Dialog.getSaveDxf();
		if(path!=null && path.length()>0) {
			dirSaveDxf = new File(path);
			if(dirSaveDxf.exists()==false) {
				landReport.report(Reportable.WARNING, "確認用DXFを保存するフォルダ「" + path + "」がありません");
				dirSaveDxf =null;
			}
		}

		// Vertical spacing between files in the Info output; with pitch 10, the files get offsets
		// 0, -10, -20 and so on, stacking their sections downward.
		double pitch = dxfSectionToCsvSilting0Dialog.getConfirmPitch(landReport);
		
		//(1)コンテント部、ヘッダをライン毎に出力する
		out.println("計算ピッチ(メートル)," + this.dxfSectionToCsvSilting0Dialog.getDepthPitch());

		// These progress fields come from the base action; measureString0 reads like "3 / 12
		// name.dxf" for the third of twelve files.
		measureCountAll = files.length;
		for (int i=0; i<files.length; i++) {
			
			measureCountCurrent = i;
			measureString0 = (i+1) + " / " + files.length + " " + files[i].getName();

			double pitch2 = - pitch * i;
			// A blank line separates each file's block in the CSV.
			out.println();
			this.processDxfFile(files[i], out, dirSaveDxf, pitch2, checkInfo, volumeInfo, dataRect);
			
			appMediator.showReportLastRow();
		}
		
	}

	/**
	 * 1枚の横断図のDXFを読みレポートやテキストの作図データを出力する。
	 * @param file 横断図のDXFファイル
	 * @param out CSVファイル用の出力ストリーム
	 * @param dirSaveDxf 確認用DXFの保存フォルダ。保存しない場合はnull
	 * @param offsetY Infoへ出力するときのZ値
	 */
	private void processDxfFile(File file, PrintStream out, File dirSaveDxf, double offsetY, CheckInfo checkInfo, CheckInfo volumeInfo, Rect3d dataRect) {
		// A file that cannot be read is skipped, and the loop in writeSections goes on with the
		// next file.
		DXFData readData = this.openDxfFile(file);
		if(readData==null) {
			return;
		}

		
		
		//(2)断面図列挙
		DXFOudanStation[] oudanStations = DXFOudanStation.createOudanStation(readData, 0d, landReport);

		//(2-1) 断面図のstation名を探して取得する。
		DXFData outData = null;
		File outFile = null;
		String station0 = null;
		// The confirmation file is the body name plus "_" and the first station's name, e.g.
		// "A.dxf" with station "No.5" gives "A_No.5.dxf"; without a station name the "_確認用" suffix
		// is used.
		if(dirSaveDxf!=null) {
			String station1 = POST_FILE_NAME_DXF;
			if(oudanStations!=null) {
				String stationName = oudanStations[0].getStation0();
				if(stationName!=null && stationName.length()>0) {
					station0 = stationName;
					station1 = "_" + station0;
				}
			}

			String bodyName = StringUtil.getBodyName(file.getName());
			outFile = new File(dirSaveDxf, bodyName + station1 + ".dxf");
			outData = new DXFData(null, outFile.getName(), outFile.getAbsolutePath());
			
			// Every source layer is recreated with its name, color and flag, so copied entities
			// keep their original layers.
			DXFLayer[] dxfLayer = readData.getDxfLayer();
			for(int i=0; i< dxfLayer.length; i++) {
				outData.addLayer(dxfLayer[i].getLayerName(), dxfLayer[i].getColorNumber(), dxfLayer[i].getStandardFlag70());
			}
			
			outData.setDecimals(DECIMAL_PLACE_DXF, DECIMAL_PLACE_DXF, DECIMAL_PLACE_DXF);
		}
		
		//(3)地形線を読み込み、閉じた Polyline2d を作成する。
		Polyline2d valley = this.createValleyPolygon(readData, offsetY, outData, checkInfo, volumeInfo);
		// When no valley polygon can be made, nothing for this file reaches the CSV, not even its
		// header lines.
		if(valley==null) {
			landReport.report(Reportable.WARNING
					, file.getName() + "について谷部分のポリゴンができません");
			return;
		}

		//(4)堆砂線を読み込む。
		Polyline2d[] siltingLine = this.createSiltingPolyline(readData, offsetY, outData, checkInfo);
		// createSiltingPolyline has already reported why; the file's CSV block stays empty.
		if(siltingLine==null) {
			return;
		}

		//(5)InfoとReportとDXFデータにデータ出力
		this.writeSectionCsv(file, valley, siltingLine
				, oudanStations==null ? null : oudanStations[0], out, outData, offsetY, volumeInfo);

		//(6)確認用DXFを保存する。
		if(outData!=null && outData.hasEntity()==true) {
			// The bounding box must be current before the station text is placed 1 unit above the
			// top of the drawing, and it is recomputed once the text is added.
			outData.updateDataRect();
			if(station0!=null) {
				//station文字を挿入
				outData.addText(station0, "0", 0d, outData.getBoundingBox().maxY + 1d, 0d, 1d, 1d, 0d, false, "0", 0x100);
				outData.updateDataRect();
			}
			
			boolean trial = (hasLicense==false);
			
			boolean b = outData.writeToFile(outFile.getAbsolutePath(), null, trial, landReport);
			if(b==true) {
				landReport.report(Reportable.REPORT, outFile.getAbsolutePath() + " 保存しました");
			}
		}

	}

	private void writeSectionCsv(File file, Polyline2d valley, Polyline2d[] allSiltingPolyline
			, DXFOudanStation oudanStation, PrintStream out, DXFData outData, double offsetY, CheckInfo volumeInfo) {
		
		//=============================================================
		// たんざく型断面図作図
		//=============================================================
		Rect2d valleyRect = valley.createRect2d();
		
		double pitch = this.dxfSectionToCsvSilting0Dialog.getDepthPitch();
		String name = file.getName();
		// Inherited counter, reset per file, so volumeInfo entries are numbered from 1 within each
		// file and count one per level that has an intersection.
		consecutiveConfirm = 0;
		boolean isSameYLine = true;
		// A non-level silting line only adds a note to the header; the calculation is the same
		// either way.
		for (int i = 0; i < allSiltingPolyline.length; i++) {
			if (!allSiltingPolyline[i].isSameY()) {
				isSameYLine = false;
			}
		}
		
		out.print( "断面名");
		out.print("," + (oudanStation==null? "" : oudanStation.getStation0()));
		out.print("," + file.getName());
		if (! isSameYLine) {
			out.print(",堆砂線は同一標高値ではありません"); 
		}
		out.println();
		out.println(",,番号,断面積,標高値(上側),標高値(下側)");
		// Always equal to ii; yesta + 1 is the 1-based row number written to the CSV and the Info
		// titles.
		int yesta = 0;
		for (int ii = 0; ii < 10000; ii++, yesta++) {
			Polyline2d[] ve = createLevelPolylines(allSiltingPolyline, valleyRect, pitch, ii);
			if (ve == null) {
				break;
			}
			double area = 0.0;
			// 水平線後の堆砂線
			Rect2d siltingRect = new Rect2d();
			for (int i = 0; i < ve.length; i++) {
				
				Polyline3d[] intersection
					= (Area2Util.getIntersection(
							valley.size(), valley.getX(), valley.getY(), 
							ve[i].size(), ve[i].getX(), ve[i].getY()));
				if(intersection==null) {
					//断面が交差しない。
					//出力しない
				}else {
					siltingRect.expand(intersection);
					for (int ie = 0; ie < intersection.length; ie++) {
						area += intersection[ie].getArea2D();
					}
					
					// The DXF receives copies at their drawn coordinates on layer "0", while
					// volumeInfo receives copies with Z set to offsetY; both are clones, so
					// resampling and setZ never touch the pieces already summed.
					if(outData!=null) {
						for (int ie = 0; ie < intersection.length; ie++) {
							Polyline3d outIntersection = (Polyline3d)intersection[ie].clone();
							// When the valley outline was approximated, each copy is resampled at
							// SAMPLING_PITCH to match the sampled valley.
							if(this.isValleyPolygonApprox) {
								outIntersection.approximate2D(SAMPLING_PITCH);								
							}
							outData.addPolyline(outIntersection, "0");
						}
					}

					consecutiveConfirm++;
					for (int ie = 0; ie < intersection.length; ie++) {
						Polyline3d outIntersection = (Polyline3d)intersection[ie].clone();
						outIntersection.setZ(offsetY);

						if(this.isValleyPolygonApprox) {
							outIntersection.approximate2D(SAMPLING_PITCH);								
						}
						
						Point3d pFirst = outIntersection.getFirstPoint();
						volumeInfo.addInfo(consecutiveConfirm, name + " 堆砂ポリゴン " + (yesta + 1), outIntersection, pFirst, outIntersection);
					}

				}
			}
			// A level where no piece intersects also sums to zero, so this also ends the table.
			if (area == 0.0) {
				break;
			} else {
				out.print(",," + (yesta + 1) + "," + Fmt.fmt(area, 5) + "," + Fmt.fmt(siltingRect.maxY, 3) + "," +  Fmt.fmt(siltingRect.minY, 3));
				out.println();
			}
		}
		
	}

	/**
	 * たんざく状の水平線を作成する
	 * @param pline 堆砂線
	 * @param rect 谷部分のポリゴンの範囲
	 * @param pitch 深さ方向の計算ピッチ
	 * @param i 何段目か
	 * @return 作成できない場合はnull
	 */
	private Polyline2d[] createLevelPolylines(Polyline2d[] pline, Rect2d rect, double pitch, int i) {
		
		// Worked example: a line from (0,10) to (20,10), pitch 1, i = 2 and valley minY 2 is
		// shifted to y = 8, extended down to (20,1.999) and (0,1.999), and closed at (0,8), giving
		// a strip that reaches past the valley bottom.
		double yudave = pitch * i;
		
		ArrayList levelList = new ArrayList(pline.length); 
		for (int k = 0; k < pline.length; k++) {

			Polyline2d poly = (Polyline2d)pline[k].clone();
			poly.shiftY(-yudave);
			Rect2d rect2 = new Rect2d();
		
			rect2.expand(poly);
			// A line whose shifted top lies below the valley bottom cannot meet the valley and is
			// dropped; when every line is dropped, the method returns null and ends the row loop.
			if (rect2.maxY < rect.minY) {
				continue;
			}

			Point2d ft;
			Point2d lt;
			ft = poly.getFirstPoint();
			lt = poly.getLastPoint();
			// The line is made to run left to right so that the closing points, added at maxX and
			// then minX, trace a non-crossing outline beneath it.
			if (ft.x > lt.x) {
				poly.reverse();
			}
			
			double minZahyou = (rect.minY < rect2.minY) ? rect.minY : rect2.minY;
			// The base sits SAMPLING_PITCH (1 mm) below the lower of the valley bottom and the
			// line bottom, so the strip always extends beneath the valley.
			double y2 = minZahyou - SAMPLING_PITCH;
			poly.add(rect2.maxX, y2);
			
			//水平線まで線を伸ばす。
			poly.add(rect2.minX, y2);

			ft = poly.getFirstPoint();
			poly.add(ft.x, ft.y);
			poly.reverse();
			levelList.add(poly);
		}
		
		Polyline2d[] levelPolyline = null;
		if (levelList.isEmpty()) {
			levelPolyline = null;
		} else {
			Object[] poly1 = levelList.toArray();
			levelPolyline = new Polyline2d[poly1.length];
			System.arraycopy(poly1, 0, levelPolyline, 0, poly1.length);
		}
		return levelPolyline;
	}
	
	/**
	 * たんざく状の矩形を作成する
	 * @param pline 堆砂線
	 * @param rect 谷部分のポリゴンの範囲
	 * @param pitch 深さ方向の計算ピッチ
	 * @param i 何段目か
	 * @return 作成できない場合はnull
	 */
	private Polyline2d[] createLevelPolylinesOld(Polyline2d[] pline, Rect2d rect, double pitch, int i) {
		
		ArrayList levelList = new ArrayList(pline.length); 
		for (int k = 0; k < pline.length; k++) {
		
			Rect2d rect2 = new Rect2d();
			rect2.expand(pline[k]);
			double x1 = rect2.minX - SAMPLING_PITCH;

			//タイルの大きさ、最下点は1mm下げる。
			double y1 = rect.minY - SAMPLING_PITCH;
			
			double x2 = rect2.maxX + SAMPLING_PITCH;
			double y2 = rect2.maxY - (pitch * i);
			if (y2 <= y1) {
				continue;
			} else {
				Polyline2d poly = new Polyline2d(5);
				poly.add(x1, y1);
				poly.add(x2, y1);
				poly.add(x2, y2);
				poly.add(x1, y2);
				poly.add(x1, y1);
				levelList.add(poly);
			}
		}
		Polyline2d[] levelPolyline = null;
		if (levelList.isEmpty()) {
			levelPolyline = null;
		} else {
			Object[] poly1 = levelList.toArray();
			levelPolyline = new Polyline2d[poly1.length];
			System.arraycopy(poly1, 0, levelPolyline, 0, poly1.length);
		}
		return levelPolyline;
	}
	
	/**
	 * 地形と構造物から谷部分の閉じたポリゴンを作成する。
	 * @return 谷部分のポリゴン。作成できない場合はnull
	 */
	private Polyline2d createValleyPolygon(DXFData dxfData, double offsetY, DXFData outData
			, CheckInfo checkInfo, CheckInfo volumeInfo) {
		String filePath = dxfData.getFileName();
		
		//(1) 地形レイヤ
		String layerName = this.dxfSectionToCsvSilting0Dialog.getLayerNameGround();
		// The ground layer is required; if it is missing the file gets a warning and no valley
		// polygon.
		DXFLayer layerGround = dxfData.getDxfLayer(layerName);
		if(layerGround==null) {
			landReport.report(Reportable.WARNING, filePath + "のDXFにレイヤ「" + layerName + "」がなく、地形が特定できません");
			return null;
		}
		Polyline2d[] polyLinePolyLine2dGround = DXFLayerUtil.createPolyline2d(layerGround);
		if(polyLinePolyLine2dGround!=null) {
			if(outData!=null) {
				for(int i=0; i<polyLinePolyLine2dGround.length; i++) {
					outData.addPolyline(polyLinePolyLine2dGround[i].createPolyline3d(0.0), layerName);
				}
			}
			
			// Inherited counter, restarted for the ground entries, again for the structure
			// entries, and left at 0 for the merged polygon entry.
			consecutiveChecked = 0;
			//地形を Info へ出力
			for(int i=0;  i<polyLinePolyLine2dGround.length; i++) {
				Polyline3d poly3 = polyLinePolyLine2dGround[i].createPolyline3d(offsetY);
				poly3.setZ(offsetY);
				Point3d point3 = poly3.getFirstPoint();
				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked
						, filePath + "の地形「" + layerName + "」のライン・ポリライン"
						, poly3
						, point3, poly3);
			}
		}

		//(2) 構造物レイヤ
		String layerNameStructure = this.dxfSectionToCsvSilting0Dialog.getLayerNameStructure();
		Polyline2d[] polyLinePolyLine2dStructure = null;
		// An empty structure layer name means no structures; a named layer that is missing is only
		// written to the Chk log, not reported to the user.
		if(layerNameStructure==null || layerNameStructure.length()==0) {
		} else if(dxfData.hasDxfLayer(layerNameStructure)) {
			polyLinePolyLine2dStructure = DXFLayerUtil.createPolyline2d(dxfData.getDxfLayer(layerNameStructure));
		} else {
			Chk.wrt("DXFSectionToCsvSilting0Action::createValleyPolygon　no layerNameStructure=[" + layerNameStructure + "] for " + dxfData.getFileName());
		}
		
		//Plan構造物
		if(polyLinePolyLine2dStructure!=null) {
			if(outData!=null) {
				for(int i=0; i<polyLinePolyLine2dStructure.length; i++) {
					outData.addPolyline(polyLinePolyLine2dStructure[i].createPolyline3d(0.0), layerNameStructure);
				}
			}

			consecutiveChecked = 0;
			//構造物を Info へ出力
			for(int i=0;  i<polyLinePolyLine2dStructure.length; i++) {
				Polyline3d poly3 = polyLinePolyLine2dStructure[i].createPolyline3d(offsetY);
				poly3.setZ(offsetY);
				Point3d point3 = poly3.getFirstPoint();
				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked
						, filePath + "の構造物「" + layerNameStructure + "」のライン・ポリライン"
						, poly3
						, point3, poly3);
			}
		}
		//(2) 地形と構造物のラインを合わせる。
		Polyline2d[] polyLinePolyLine2dGroundAndStructure = Polyline2dUtil.mergePolyline2d(polyLinePolyLine2dGround, polyLinePolyLine2dStructure);
		// A null merge means neither layer produced any line, so the file gets a warning and no
		// polygon.
		if(polyLinePolyLine2dGroundAndStructure==null) {
			landReport.report(Reportable.WARNING, filePath + "の地形と構造物のライン・ポリラインがありません");
			return null;				
		}
		
		// (3)地形と構造物と結合する。
		Polyline2d[] polyLinePolyLine2d = NetUtil.getConnectedPolyline2d(polyLinePolyLine2dGroundAndStructure);

		
		Polyline2d valleyPolygon = null;
		// One connected chain is used as it is, oriented to start at the smaller X. Several chains
		// are combined into one terrain line sampled every 1 mm and thinned at 0.1 mm, and the
		// flag is set so later outputs are resampled too.
		if(polyLinePolyLine2d.length==1) {
			valleyPolygon = polyLinePolyLine2d[0];
			
			//始点をminX側へ持ってくる
			Point2d ft = valleyPolygon.getFirstPoint();
			Point2d lt = valleyPolygon.getLastPoint();
			if (ft.x > lt.x) {
				valleyPolygon.reverse();
			}
			this.isValleyPolygonApprox = false;
		} else {
			//地形が一つにつながらないときは、近似した地形ポリラインを作成する。
			valleyPolygon = Polyline2dUtil.createTerrainPolylineApprox(polyLinePolyLine2d, SAMPLING_PITCH);
			this.isValleyPolygonApprox = true;
			valleyPolygon.approximate2D(APPROXIMATE_DISTANCE);
		}

		//(4)作成したポリラインを Info へ出力
		if(valleyPolygon!=null) {
			consecutiveChecked = 0;

			Polyline3d vp3 = valleyPolygon.createPolyline3d(offsetY);
			vp3.setZ(offsetY);
			String subTitle = "";
			if(this.isValleyPolygonApprox) {
				vp3.approximate2D(SAMPLING_PITCH);
				subTitle = "(近似)";
			}
			Point3d pMerged = vp3.getFirstPoint();
			checkInfo.addInfo(consecutiveChecked
					, filePath + "」の地形と構造物のライン・ポリラインから作成したポリライン" + subTitle 
					, vp3
					, pMerged
					, vp3);
		}
		
		//最後を始点に繋げてポリゴンにする。
		Polyline2d poly1 = (Polyline2d)valleyPolygon.clone();
		// The open terrain line is closed with a horizontal segment at the higher endpoint's
		// elevation: for first (0,12) and last (30,15), maxY is 15, so only (0,15) and then (0,12)
		// are added.
		Point2d ft = poly1.getFirstPoint();
		Point2d lt = poly1.getLastPoint();
		
		//高い方の端点の標高で水平線に繋げる。
		double maxY = ft.y > lt.y ? ft.y : lt.y;
				
		if (lt.y != maxY) {
			poly1.add(lt.x, maxY);
		}
		if (ft.y != maxY) {
			poly1.add(ft.x, maxY);
		}

		poly1.add(ft.x, ft.y);

		return poly1;
	}

	/**
	 * 堆砂線のポリラインを作成する。各ポリラインは始点のXが終点のX以下になる。
	 * @param dxfData 横断図のDXFデータ
	 * @param offsetY Infoへ出力するときのZ値
	 * @param outData 確認用DXFデータ。出力しない場合はnull
	 * @param checkInfo 確認用Info
	 * @return 作成できない場合はnull
	 */
	private Polyline2d[] createSiltingPolyline(DXFData dxfData, double offsetY, DXFData outData, CheckInfo checkInfo) {
		String filePath = dxfData.getFileName();
		// 堆砂線ポリライン作成
		String layerName2 = this.dxfSectionToCsvSilting0Dialog.getJudanLayerNamePlan();
		// The silting lines come from the layer returned by getJudanLayerNamePlan.
		DXFLayer layerNavaLine = dxfData.getDxfLayer(layerName2);
		if(layerNavaLine==null) {
			landReport.report(Reportable.WARNING, filePath + "にレイヤ「" + layerName2 + "」がなく"
					+ "、堆砂線が特定できません");
			return null;
		}
		
		Polyline2d[] polyLinePolyLine2dPlan0 = DXFLayerUtil.createPolyline2d(layerNavaLine);
		
		if(polyLinePolyLine2dPlan0==null) {
			landReport.report(Reportable.WARNING, filePath + "にレイヤ「" + layerName2 + "」のライン・ポリラインから堆砂線ポリラインを作成できず、堆砂勾配線が構成できません");
			return null;
		}

		Chk.wrt("DXFSectionToCsvSilting0Action::createSiltingPolyline polyline2dPlan0.length=" + polyLinePolyLine2dPlan0.length);

		// The confirmation DXF receives the raw lines as read, while the calculation uses the
		// connected chains built below.
		if(outData!=null) {
			for(int i=0; i<polyLinePolyLine2dPlan0.length; i++) {
				outData.addPolyline(polyLinePolyLine2dPlan0[i].createPolyline3d(0.0), layerName2);
			}
		}
		
		// Each connected chain is cloned and oriented left to right, as the class comment states,
		// which leaves the array from NetUtil unchanged.
		Polyline2d[] polyLinePolyLine2d = NetUtil.getConnectedPolyline2d(polyLinePolyLine2dPlan0);
		Polyline2d[] plan11 = new Polyline2d[polyLinePolyLine2d.length];
		for(int i=0; i<polyLinePolyLine2d.length; i++) {
			plan11[i] = (Polyline2d)polyLinePolyLine2d[i].clone();
			if(plan11[i].getFirstX() > plan11[i].getLastX()) {
				plan11[i].reverse();
			}
		}
		
		// The check entries are numbered 1..n over the raw lines, not the connected chains; both
		// branches return the same array.
		if(checkInfo!=null) {
			for(int i=0;  i<polyLinePolyLine2dPlan0.length; i++) {
				Polyline3d poly3 = polyLinePolyLine2dPlan0[i].createPolyline3d(offsetY);
				Point3d point3 = poly3.getFirstPoint();
				checkInfo.addInfo(i+1
						, "堆砂線のポリライン " + (i+1) + "/" + polyLinePolyLine2dPlan0.length
						, poly3
						, point3, poly3);
			}				
			return plan11;
		} else {
			return plan11;
		}
	}

	private DXFData openDxfFile(File file) {
		// Every file is read with the same fixed options; only the file changes between calls.
		return DXFReadAction.process4(file, false, 5.0d, false, false, false, null, -9, false, false, 0.0, false, false, false, false, MENU_NAME, appMediator);
	}
}
