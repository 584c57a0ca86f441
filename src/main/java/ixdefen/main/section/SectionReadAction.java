/*
 * Reads a dam section description from a CSV file and turns it into section data plus a
 * displayable polyline scene. actionPerformed confirms discarding any loaded section data, shows a
 * reusable file chooser and hands the chosen file to a new thread. readProcess0 wraps the read
 * with a wait cursor, status messages and memory reports, and readProcess1 reports file details.
 * readProcess2 loads the CSV, sets the view area and reference coordinate, and relies on
 * readProcess3 to check six fixed header rows and then parse tagged body rows into a SectionData
 * and an NIFData. addSceneGraph loads that NIFData into the trunk scene and registers a mediator
 * for it.
 */
package ixdefen.main.section;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVFileFilter;
import ixdefen.file.nif.NIFData;
import ixdefen.file.nif.NIFPolyline;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.NIFLoader;
import ixdefen.j3d.loader.NIFScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.NIFMediator;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 断面情報を読み込むコマンドエントリ
 *
 */
public class SectionReadAction extends AbstractAction {
	/** 既定のオフセット値 */
	private static final double OFFSET = 1000.0;

	/** メニュー名 */
	private static final String MENU_NAME = "開く  断面情報";

	/**
	 * Mediator through which every dialog, report, status bar, frame and scene access in this
	 * class is made.
	 */
	private AppMediator appMediator;

	/**
	 * Created on the first actionPerformed and then reused, so its directory and CSV filter carry
	 * over between invocations.
	 */
	private JFileChooser fileChooser;

	/**
	 * コンストラクタ
	 *
	 * @param appMediator	アプリケーション調停者
	 */
	public SectionReadAction(AppMediator appMediator) {
		// The menu label gets "..." because choosing it opens a file dialog.
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * このメソッドは， {@link Action}を起動する際のコマンドエントリです．
	 * 
	 * @param	ae		実行情報を含むオブジェクト
	 */
	public void actionPerformed(ActionEvent ae) {
		// 既存の断面情報がある場合は，削除してよいか確認する
		if (SectionMediator.hasData()) {
			// If the user declines, the method returns before clearing, so the loaded section data
			// stays and no file dialog opens.
			if (!appMediator.showConfirmDialog(MENU_NAME, "現在の断面情報を削除します"))
				return;

			// 既存の断面情報を削除する
			SectionMediator.clearData(appMediator);
		}

		// ファイル選択初期化
		if (fileChooser == null) {
			// Built only once: its height is enlarged, its start directory is set through the
			// mediator, and the CSV filter is added.
			fileChooser = new JFileChooser();
			SwingUtil.increaseFileChooserHeight(fileChooser);
			appMediator.updateCurrentDirectory(fileChooser, 0);

			// フィルタの設定
			fileChooser.addChoosableFileFilter(new CSVFileFilter());
		}

		// The frame is the parent of the open dialog.
		LandFrame landFrame = appMediator.getLandFrame();

		// JFileChooser(読み込み)を表示
		if (fileChooser.showOpenDialog(landFrame) == JFileChooser.APPROVE_OPTION) {
			final File file = fileChooser.getSelectedFile();
			if (file != null) {
				// The chosen directory is recorded before reading starts.
				appMediator.setDirectory(file, 0, null);
				// Reading runs on its own thread, so actionPerformed returns as soon as the thread
				// is started.
				this.spawn(file);
			}
		}
	}

	/**
	 * 新規スレッドを起動する
	 *
	 * @param file				読み込みファイル
	 */
	private void spawn(final File file) {
		Runnable run = new Runnable() {
			public void run() {
				readProcess0(file);
			}
		};
		new Thread(run).start();
	}

	/**
	 * 新しく生成されたスレッド上でファイル読み込み処理を行う
	 *	<dl>
	 *	<dt>処理の流れ</dt>
	 *		<li>1.Wait状態のカーソル，ステータスバー変更
	 *		<li>2.ファイルを読み込む
	 *		<li>3.Wait状態のカーソル，ステータスバー復旧
	 *	</dl>
	 *
	 * @param file				読み込みファイル
	 */
	public void readProcess0(final File file) {
		// Created before anything else so that memory information is taken both before and after
		// the read.
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));

		LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message("参照 " + file.getName() + "...");

		LandFrame landFrame = appMediator.getLandFrame();
		Cursor oldCursor = landFrame.getCursor();
		// The previous cursor is kept so the finally block can restore it.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// Every outcome reaches the finally block: an OutOfMemoryError triggers a garbage
		// collection and a warning, and any other exception is only printed.
		try {
			readProcess1(file);

		} catch(OutOfMemoryError ex) {
			// メモリ不足で中断した場合
			System.gc();

			landReport.report(Reportable.WARNING, "メモリ不足でファイル読み込み処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);

		} catch(Exception ex) {
			// スタックトレースを表示
			ex.printStackTrace();
			// 特別処理は行わず

		} finally {
			// This runs after success or failure, restoring the cursor and reporting the end
			// status and memory figures.
			landFrame.setCursor(oldCursor);
			landStatusBar.message("参照 " + file.getName() + " 終了 (" + performance.getMemoryInformation(true) + ")");
			landReport.report(Reportable.SEPARATOR, null);

			performance.report(landReport);
			landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

			// カーソルを最終行に移動する
			appMediator.showReportLastRow();
		}
	}

	/**
	 * ファイルを読み込む．
	 * <dl>
	 * <dt>処理の流れ</dt>
	 *	<li>3.読み込みファイルの表示
	 *	<li>4.実際のファイル読み込み処理を開始する
	 * </dl>
	 * 
	 * @param file				読み込みファイル
	 */
	private void readProcess1(final File file) {
		// popReportPanel is called before the file details are written to the report.
		appMediator.popReportPanel();

		// 5.ファイル情報の表示
		Util.reportFileInfo(file, appMediator.getLandReport());

		// 6.基本ファイルを読み込む
		SectionReadAction.readProcess2(file, true, appMediator);
	}

	/**
	 * 断面情報を読み込み . <dl>
	 * <dt>処理の流れ</dt>
	 *	<li>6.1 NIFデータを作成し、地形グループをシーングラフに追加する。
	 *	<li>6.3 表示範囲を設定する(全データ範囲がない場合)
	 * </dl>
	 *
	 * @param file				読み込みファイル
	 * @param flag				地形を読み込む場合は true
	 * @param appMediator		アプリケーション調停者
	 * @return					断面データ（失敗したときは null）
	 */
	public static SectionData readProcess2(File file, boolean flag, AppMediator appMediator) {
		LandReport landReport = appMediator.getLandReport();
		Rect3d totalDataBox = appMediator.getTotalDataBox();

		// If the CSV cannot be read, null is returned here without a further warning.
		CSVData csvData = new CSVData();
		if (!csvData.readCsvFile(file.getAbsolutePath(), file.getName(), landReport))
			return null;

		SectionData sectionData = readProcess3(csvData, file, flag, appMediator);
		if (sectionData == null)
			return null;

		// The flow point is the REFER point that readProcess3 set, and it centres the view.
		Point3d refPoint = sectionData.getFlowPoint();
		// 表示範囲の設定
		if (totalDataBox == null) {
			// This applies only when no overall data box exists yet. The area is a square 2*OFFSET
			// wide around the point, so (5000, 3000) gives (4000, 2000)-(6000, 4000).
			appMediator.set2DArea(new Rect2d(refPoint.x - OFFSET, refPoint.y - OFFSET,
					refPoint.x + OFFSET, refPoint.y + OFFSET));
		}

		// 基準座標の設定
		appMediator.updateRefCoord((Point3d)refPoint.clone(), 0, 0);

		return sectionData;
	}

	/**
	 * 断面情報を読み込み . <dl>
	 * <dt>処理の流れ</dt>
	 *	<li>6.1 NIFデータを作成し、地形グループをシーングラフに追加する。
	 * </dl>
	 *
	 * @param csvData			csv データ
	 * @param file				読み込みファイル
	 * @param isScene			地形を読み込む場合は true
	 * @param appMediator		アプリケーション調停者
	 * @return					断面データ（失敗したときは null）
	 */
	static SectionData readProcess3(CSVData csvData, File file, boolean isScene,
			AppMediator appMediator) {

		LandReport landReport = appMediator.getLandReport();
		String filePath = file.getAbsolutePath();

		// The header takes six fixed rows (SECTION, NAME, VERTICAL, CROSS, REFER, VERTICAL), so
		// requiring nine rows demands at least three body rows.
		int rows = csvData.getRowCount();
		if (rows < 9) {
			landReport.report(Reportable.WARNING, filePath + "の行数は" + rows + "で不足しています");
			return null;
		}

		int row = 0;
		// Row 0 must be SECTION with the version string exactly "0" in column 1. Any other value
		// stops parsing with a warning.
		String head = csvData.getString(row, 0);
		if (head == null || head.compareTo("SECTION") != 0) {
			landReport.report(Reportable.WARNING, filePath + "は堰堤縦横断情報ファイルではありません");
			return null;
		}

		String str = csvData.getString(row, 1);
		if (str == null || str.compareTo("0") != 0) {				//  バージョン
			landReport.report(Reportable.WARNING, filePath + "の堰堤縦横断情報ファイルのバージョンが０ではありません");
			return null;
		}

		row++;
		head = csvData.getString(row, 0);
		if (head == null || head.compareTo("NAME") != 0) {
			landReport.report(Reportable.WARNING, filePath + "の" + (row + 1) + "行目の識別子がNAMEではありません");
			return null;
		}

		String title = csvData.getString(row, 1);
		String subTitle = csvData.getString(row, 2);
		// The title and subtitle come from NAME columns 1 and 2.
		SectionData sectionData = new SectionData(title, subTitle);
		sectionData.setFileName(file.getName());

		row++;
		boolean slopeFlag = false;
		// This row's column count decides which optional trailing fields are read.
		int columns = csvData.getColumnCount(row);
		head = csvData.getString(row, 0);
		if (head == null || head.compareTo("VERTICAL") != 0) {
			landReport.report(Reportable.WARNING, filePath + "の" + (row + 1) + "行目の識別子がVERTICALではありません");
			return null;
		}

		String verticalMethod = csvData.getString(row, 1);
		String damThickness = csvData.getString(row, 2);
		String damHeight = csvData.getString(row, 3);
		sectionData.setVerticalMethod(StringUtil.parseInt(verticalMethod));
		sectionData.setDamThickness(StringUtil.parseDouble(damThickness));
		sectionData.setDamHeight(StringUtil.parseDouble(damHeight));
		// Columns 4 to 6 are read only when the row has at least seven columns, and an empty cell
		// leaves that property unset. A given extent width sets slopeFlag, which stops the default
		// extent width from being applied later.
		if (columns > 6) {
			String presentSlope = csvData.getString(row, 4);
			String waterHeight = csvData.getString(row, 5);
			String extendLength = csvData.getString(row, 6);		// 横断延長幅
			if (presentSlope != null && presentSlope.length() > 0) {
				sectionData.setPresentSlope(StringUtil.parseDouble(presentSlope));
			}
			if (waterHeight != null && waterHeight.length() > 0) {
				sectionData.setWaterHeight(StringUtil.parseDouble(waterHeight));
			}
			if (extendLength != null && extendLength.length() > 0) {
				sectionData.setExtentWidth(StringUtil.parseDouble(extendLength));
				slopeFlag = true;
			}
		}
		// Column 7, the freeboard height, needs at least eight columns.
		if (columns > 7) {
			String affordHeight = csvData.getString(row, 7);		// 余裕高
			if (affordHeight != null && affordHeight.length() > 0) {
				sectionData.setAffordHeight(StringUtil.parseDouble(affordHeight));
			}
		}

		row++;
		columns = csvData.getColumnCount(row);
		head = csvData.getString(row, 0);
		if (head == null || head.compareTo("CROSS") != 0) {
			landReport.report(Reportable.WARNING, filePath + "の" + (row + 1) + "行目の識別子がCROSSではありません");
			return null;
		}

		String crossPitch = csvData.getString(row, 1);
		String crossWidth = csvData.getString(row, 2);
		String armWidth = csvData.getString(row, 3);
		String otherWidth = csvData.getString(row, 4);
		sectionData.setCrossPitch(StringUtil.parseInt(crossPitch));
		// If the first VERTICAL row gave no extent width, the extent width becomes twice the
		// default width (crossWidth 15 gives 30). Column 3 is stored as the cross method.
		sectionData.setDefaultWidth(StringUtil.parseDouble(crossWidth));
		// 横断延長幅の指定がなければ既定幅の２倍とする
		if (!slopeFlag) sectionData.setExtentWidth(2*StringUtil.parseDouble(crossWidth));
		sectionData.setCrossMethod(StringUtil.parseInt(armWidth));
		sectionData.setStreamWidth(StringUtil.parseDouble(otherWidth));
		// A non-empty symmetry cell becomes false when it parses to 0 and true otherwise. An empty
		// cell leaves symmetry as SectionData sets it.
		if (columns > 6) {
			String crossSymmetry = csvData.getString(row, 5);		// 対称形状
			String parabolaPitch = csvData.getString(row, 6);		// 放物線形状による横断座標間隔
			if (crossSymmetry != null && crossSymmetry.length() > 0) {
				if (StringUtil.parseInt(crossSymmetry) == 0) {
					sectionData.setCrossSymmetry(false);
				} else {
					sectionData.setCrossSymmetry(true);
				}
			}
			if (parabolaPitch != null && parabolaPitch.length() > 0) {
				sectionData.setParabolaPitch(StringUtil.parseDouble(parabolaPitch));
			}
		}
		// With at least nine columns, firstPitch is set only when non-empty, but downCount is
		// always parsed, even when its cell is empty.
		if (columns > 8) {
			String firstPitch = csvData.getString(row, 7);			// 初期横断座標間隔
			String downCount = csvData.getString(row, 8);
			if (firstPitch != null && firstPitch.length() > 0) {
				sectionData.setFirstPitch(StringUtil.parseInt(firstPitch));
			}
			sectionData.setDownCount(StringUtil.parseInt(downCount));
		}

		row++;
		head = csvData.getString(row, 0);							// REFER 接頭辞
		if (head == null || head.compareTo("REFER") != 0) {
			landReport.report(Reportable.WARNING, filePath + "の" + (row + 1) + "行目の識別子がREFERではありません");
			return null;
		}

		// The file gives Y before X, so column 1 feeds y and column 2 feeds x.
		String referY = csvData.getString(row, 1);					// 代表点 Y 座標
		String referX = csvData.getString(row, 2);					// 代表点 X 座標
		String referZ = csvData.getString(row, 3);					// 代表点 Z 座標
		double x = StringUtil.parseDouble(referX);					// 座標値の解析
		double y = StringUtil.parseDouble(referY);
		double z = StringUtil.parseDouble(referZ);

		// This NIFData gathers the reference symbol and the STREAM/CROWN polylines, and its
		// bounding box later sizes the map rectangle.
		NIFData nifData = new NIFData(null, null);
		// The flow point is whatever addSymbol returns for the REFER coordinates.
		sectionData.setFlowPoint(nifData.addSymbol(0, 0L, 0, x, y, z, true));

		row++;
		head = csvData.getString(row, 0);							// VERTICAL 接頭辞
		if (head == null || head.compareTo("VERTICAL") != 0) {
			landReport.report(Reportable.WARNING, filePath + "の" + (row + 1) + "行目の識別子がVERTICALではありません");
			return null;
		}

		// The second VERTICAL row fills vert[0..3] in the order left, crown, river, right.
		String leftPost = csvData.getString(row, 1);
		String crownPost = csvData.getString(row, 2);
		String riverPost = csvData.getString(row, 3);
		String rightPost = csvData.getString(row, 4);
		double[] vert = new double[4];
		vert[0] = StringUtil.parseDouble(leftPost);
		vert[1] = StringUtil.parseDouble(crownPost);
		vert[2] = StringUtil.parseDouble(riverPost);
		vert[3] = StringUtil.parseDouble(rightPost);
		sectionData.setVerticalPost(vert);

		row++;
		// Each remaining row is handled by its tag. A missing or unknown tag aborts the whole read
		// with null, and a multi-row block advances row inside the loop.
		for (; row < rows; row++) {
			head = csvData.getString(row, 0);						// CROSS, WIDTH, STREAM, CROWN または APPROX 接頭辞
			if (head == null) {
				landReport.report(Reportable.WARNING, filePath + "の" + (row + 1) + "行目の識別子がありません");
				return null;
			}

			// CROSS データ
			if (head.compareTo("CROSS") == 0) {
				// CROSS rows need six columns. Columns 2-5 become crossPost in the order left,
				// right, low, height, keyed by the parsed cross number.
				columns = csvData.getColumnCount(row);
				if (columns < 6) {
					landReport.report(Reportable.WARNING, filePath + "の" + (row + 1) + "行目の列数が" + columns + "で６未満です");
					return null;
				}

				String crossCode = csvData.getString(row, 1);		// 横断番号
				String crossLeft = csvData.getString(row, 2);
				String crossRight = csvData.getString(row, 3);
				String lowPost = csvData.getString(row, 4);
				String heightValue = csvData.getString(row, 5);
				double[] crossPost = new double[4];
				crossPost[0] = StringUtil.parseDouble(crossLeft);
				crossPost[1] = StringUtil.parseDouble(crossRight);
				crossPost[2] = StringUtil.parseDouble(lowPost);
				crossPost[3] = StringUtil.parseDouble(heightValue);

				SectionCrossPost section = sectionData.addCrossPost(StringUtil.parseInt(crossCode), crossPost);
				
				// With ten or more columns, columns 6-9 are passed as raw strings to setCrossPostW
				// indexes 0-3.
				if (columns >= 10) {
					for (int i = 0; i < 4; i++) {
						String width = csvData.getString(row, 6 +i);
						section.setCrossPostW(i, width);
					}
				}
				continue;
			}

			// 横断幅データ
			if (head.compareTo("WIDTH") == 0) {
				columns = csvData.getColumnCount(row);
				if (columns < 4) {
					landReport.report(Reportable.WARNING, filePath + "の" + (row + 1) + "行目の列数が" + columns + "で４未満です");
					return null;
				}

				String crossCode = csvData.getString(row, 1);		// 横断番号
				String outwardWidth = csvData.getString(row, 2);
				String inwardWidth = csvData.getString(row, 3);
				// An empty or missing outward or inward width counts as 0.0.
				double outward = 0.0;
				if (outwardWidth != null && outwardWidth.length() > 0) {
					outward = StringUtil.parseDouble(outwardWidth);
				}
				double inward = 0.0;
				if (inwardWidth != null && inwardWidth.length() > 0) {
					inward = StringUtil.parseDouble(inwardWidth);
				}

				sectionData.addCrossWidth(StringUtil.parseInt(crossCode), outward, inward);
				continue;
			}

			// STREAM または CROWN データ
			if (head.compareTo("STREAM") == 0 || head.compareTo("CROWN") == 0) {
				// The tag row's column 1 holds the point count, and that many following rows hold
				// the points, so fewer than two points is rejected.
				int streamCount = StringUtil.parseInt(csvData.getString(row, 1));
				if (streamCount < 2) {
					landReport.report(Reportable.WARNING, filePath + "の" + (row + 1) + "行目の点数が" + streamCount + "で、２未満です");
					return null;
				}

				row++;

				double[] x2 = new double[streamCount];
				double[] y2 = new double[streamCount];
				double[] z2 = new double[streamCount];
				for (int i = 0; i < streamCount; i++) {
					head = csvData.getString(row, 0);				// STREAM または CROWN  接頭辞
					// Each point row may carry either tag. The polyline's kind is decided by the
					// tag of the last point row, because head still holds it after the loop.
					if (head == null || head.compareTo("STREAM") != 0 && head.compareTo("CROWN") != 0) {
						landReport.report(Reportable.WARNING, filePath + "の" + (row + 1) + "行目の識別子が" + "STREAMあるいはCROWNではありません");
						return null;
					}

					String streamX = csvData.getString(row, 1);
					String streamY = csvData.getString(row, 2);
					String streamZ = csvData.getString(row, 3);

					// The columns are swapped as in REFER: column 2 goes to x and column 1 goes to
					// y.
					x2[i] = StringUtil.parseDouble(streamY);
					y2[i] = StringUtil.parseDouble(streamX);
					z2[i] = StringUtil.parseDouble(streamZ);

					row++;									// ２点目以降を取得する
				}
				// This undoes one step so the for loop's row++ lands on the row after the last
				// point. A tag at row 10 with 3 points reads rows 11-13, leaves row at 14, steps
				// back to 13, and the next iteration reads row 14.
				row--;										// forループの最後（次回読み出しに備えて）

				// STREAM の線
				if (head.compareTo("STREAM") == 0) {
					// A STREAM line is added with the first argument 1, made editable and stored
					// as the stream polyline.
					NIFPolyline polyline = nifData.addPolyline(1, 0L, 0, streamCount, x2, y2, z2, true);
					polyline.setEditable(true);
					sectionData.setStreamPolyline(polyline);

				// CROWN の線
				} else {
					// A CROWN line is added with the first argument 0 and stored as the flow
					// polygon, and it is not made editable.
					NIFPolyline polyline = nifData.addPolyline(0, 0L, 0, streamCount, x2, y2, z2, true);
					sectionData.setFlowPolygon(polyline);
				}

				continue;
			}

			// 近似距離
			if (head.compareTo("APPROX") == 0) {
				// APPROX sets the approximate distance from column 1.
				String khDistance = csvData.getString(row, 1);
				sectionData.setApproxDistance(StringUtil.parseDouble(khDistance));
				continue;
			}

			// Any other tag is reported with its row number and stops parsing.
			landReport.report(Reportable.WARNING, filePath + "の" + (row + 1) + "行目の識別子[" + head + "]を解釈できません");
			return null;
		}

		// The scene graph is built only when isScene is true. Otherwise the parsed data is
		// returned without touching the scene or SectionMediator.
		if (isScene)
			SectionMediator.setSectionData(sectionData, addSceneGraph(nifData, appMediator), file, appMediator);

		return sectionData;
	}

	/**
	 * 地形データとシーングラフ情報を作成する
	 *
	 * @param nifData			ＮＩＦデータ
	 * @param appMediator		アプリケーション調停者
	 * @return					ＮＩＦ調停者（メモリ不足のときは null）
	 */
	public static NIFMediator addSceneGraph(NIFData nifData, AppMediator appMediator) {
		TrunkScene trunkScene = appMediator.getTrunkScene();
		// The map rectangle is sized from the NIFData bounding box before any loading is tried.
		trunkScene.addMapRectangle(nifData.getBoundingBox(), false);

		NIFScene nifScene = null;
		Vector3d offsetVector = trunkScene.getOffsetVector();
		try {
			double elevation = appMediator.getElevation2D();
			// The loader places the data using the trunk scene's offset vector and the current 2D
			// elevation. The resulting group is added as a map group.
			nifScene = new NIFLoader().load(nifData, false, false, offsetVector, elevation);
			trunkScene.addMapGroup(nifScene.getSceneGroup());

		} catch(OutOfMemoryError ex) {
			// On running out of memory, a warning is written to the report and shown in a dialog,
			// and null is returned, so no mediator is registered.
			System.gc();

			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return null;
		}

		// The mediator pairs the parsed data with its loaded scene and is registered with the
		// application mediator before being returned.
		NIFMediator nifMediator = new NIFMediator(nifData, nifScene);
		appMediator.addNifMediator(nifMediator);

		return nifMediator;
	}
}
