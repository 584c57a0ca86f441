/*
 * Turns every plan-view DXF file in a chosen folder into a 3D DXF file by draping its shapes onto
 * a terrain surface read from TIN text files. actionPerformed shows the dialog and checks the
 * three folders on the calling thread, then spawn runs process0 to process4 on a new thread.
 * createTriPointTile first builds one TriPointTile from the TIN files. Each DXF file then gets an
 * output DXFData, and every polyline, line and arc on its kept layers is moved by an affine matrix
 * and handed to the tile. The tile returns draped results through addPolyline, which writes into
 * currentDxfData using currentLayer and currentColor, so those fields must be set before each tile
 * call.
 */
package ixdefen.main.dxf;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.file.dxf.DXFArc;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFReader;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Monitor;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

// 平面図DXFから立体DXFを作成する
public class DXF3DAction extends MeasurableAction
				implements PolylineProcessable {

	// メインメニューに表示される項目名
	private static final String MENU_NAME = "平面図DXF３次元化";
	// テキストの高さ
	private static final double TEXT_HEIGHT = 10.0;
	// ＤＥＭと線のクリアランス
	private static final double ELEVATION_OFFSET = 10.0;
	// 親オブジェクト
	private AppMediator appMediator;
	// ダイアログ
	private DXF3DDialog dxf3DDialog;
	// 現在処理中のＤＸＦデータ
	private DXFData currentDxfData;
	// 現在処理中の線のレイヤー名
	private String currentLayer;
	// 現在処理中の線の色
	private int currentColor;
	// 座標変換パラメータ
	private static final double dxf_x_0 =  161.7805;
	/**
	 * Each index 0, 1 and 2 pairs a DXF point (dxf_x_n, dxf_y_n) with a target point (xy_x_n,
	 * xy_y_n); process3 passes all twelve values to Geom2d.getMatrix, so together the three pairs
	 * fix the transform used on every shape of every file.
	 */
	private static final double dxf_y_0 = -201.2029;
	private static final double xy_x_0  = -81383.523;
	private static final double xy_y_0  = -146312.153;
	private static final double dxf_x_1 = 105.725;
	private static final double dxf_y_1 = 245.1768;
	private static final double xy_x_1  = -88067.109;
	private static final double xy_y_1  = -93119.186;
	private static final double dxf_x_2 = 167.1143;
	private static final double dxf_y_2 = 195.8946;
	private static final double xy_x_2  = -80741.234;
	private static final double xy_y_2  = -98982.47;

	// コンストラクタ
	public DXF3DAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	// アクションの実行
	@Override
	public void actionPerformed(ActionEvent e) {
		// 経過時間測定用の準備
		super.measureInitialize();
		// ＬａｎｄＦｒａｍｅ
		LandFrame landFrame = this.appMediator.getLandFrame();
		// ダイアログを用意する
		if (this.dxf3DDialog == null) {
			// The dialog is built, packed and centred only on the first run; later runs reuse it
			// and only re-initialize its fields.
			this.dxf3DDialog = new DXF3DDialog(MENU_NAME, this.appMediator);
			this.dxf3DDialog.initialize();
			this.dxf3DDialog.pack();
			this.dxf3DDialog.setLocationToCenter(landFrame);
		}
		else {
			this.dxf3DDialog.initialize();
		}
		// ダイアログの表示
		this.dxf3DDialog.show();
		// If the dialog was not confirmed, the action ends here and no thread is started.
		if( ! this.dxf3DDialog.isOK()) {
			return;
		}
		// 画面を更新する
		this.appMediator.popReportPanel();
		this.appMediator.messageToStatusbar(null);
		// 対象の平面図ＤＸＦファイルのチェック
		String folderOpenDxf = this.dxf3DDialog.getFolderOpenDxf();
		// Each check below shows a warning and returns before spawn, so the worker starts only
		// after all three folders were seen to exist; the two input folders must also list at
		// least one entry.
		if(folderOpenDxf==null || folderOpenDxf.length()==0) {
			this.appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}
		File dxfFolder = new File(folderOpenDxf);
		if ( ! dxfFolder.exists()) {
			this.appMediator.showWarningDialog("フォルダ["+folderOpenDxf+"]がありません");
			return;
		}
		if ( ! dxfFolder.isDirectory()) {
			this.appMediator.showWarningDialog("フォルダ["+folderOpenDxf+"]はフォルダではありません");
			return;
		}
		// listFiles returns null when the folder cannot be read, so null and empty are both
		// treated as having no files.
		File[] fileDxf = dxfFolder.listFiles();
		if (fileDxf == null || fileDxf.length == 0) {
			this.appMediator.showWarningDialog("フォルダ["+folderOpenDxf+"]にファイルがありません");
			return;
		}
		// TINファイルのチェック
		String folderOpenTin = this.dxf3DDialog.getFolderOpenTin();
		if(folderOpenTin==null || folderOpenTin.length()==0) {
			this.appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}
		File tinFolder = new File(folderOpenTin);
		if ( ! tinFolder.exists()) {
			this.appMediator.showWarningDialog("フォルダ["+folderOpenTin+"]がありません");
			return;
		}
		if ( ! tinFolder.isDirectory()) {
			this.appMediator.showWarningDialog("フォルダ["+folderOpenTin+"]はフォルダではありません");
			return;
		}
		File[] fileTin = tinFolder.listFiles();
		if (fileTin == null || fileTin.length == 0) {
			this.appMediator.showWarningDialog("フォルダ["+folderOpenTin+"]にファイルがありません");
			return;
		}
		// 出力する立体ＤＸＦファイルのチェック
		String folderSaveDxf = this.dxf3DDialog.getFolderSaveDxf();
		if(folderSaveDxf==null || folderSaveDxf.length()==0) {
			this.appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}
		File saveFolder = new File(folderSaveDxf);
		if ( ! saveFolder.exists()) {
			this.appMediator.showWarningDialog("フォルダ["+folderSaveDxf+"]がありません");
			return;
		}
		if ( ! saveFolder.isDirectory()) {
			this.appMediator.showWarningDialog("フォルダ["+folderSaveDxf+"]はフォルダではありません");
			return;
		}
		// 以下をスレッドに処理させる
		spawn();
	}

	// 以下をスレッドに処理させる
	private void spawn() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				process0();
			}
		};
		// The work runs on a separate thread so that actionPerformed returns at once while the
		// monitor shows progress.
		Thread th = new Thread(task);
		th.start();
	}

	// 処理
	private void process0() {
		// 処理状況を報告するクラス
		LandReport landReport = this.appMediator.getLandReport();
		// 開始を報告する
		landReport.report(Reportable.REPORT, "平面図DXF３次元化開始...");
		// ＬａｎｄＦｒａｍｅ
		LandFrame landFrame = this.appMediator.getLandFrame();
		// モニター表示中の処理のためマウスカーソルを変える
		Cursor cursor0 = landFrame.getCursor();
		// The wait cursor is reset to cursor0 in the finally block, whichever way process1 ends.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// モニター表示
			MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
			monitor.spawn(this.appMediator.getLandFrame());
			// 実処理用メソッドを呼び出す
			process1();
		}
		catch(OutOfMemoryError e) {
			// Even with this early return, the finally block still runs, so the cursor is restored
			// and measureProcessDone is set.
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			this.appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			landFrame.setCursor(cursor0);
			landReport.report(Reportable.REPORT, "平面図DXF３次元化終了");
			// レポートの最終行を表示する
			this.appMediator.showReportLastRow();
			// Set on every exit path, including exceptions caught above, to mark the measured
			// process as finished.
			this.measureProcessDone = true;
		}
	}

	// 処理
	private void process1() {
		LandReport landReport = this.appMediator.getLandReport();
		Performance performance = new Performance();
		// 確認データと確定データを集計するＣｈｅｃｋＩｎｆｏ
		CheckInfo checkInfo = new CheckInfo(100);
		CheckInfo confirmInfo = new CheckInfo(100);
		// 処理
		process2(checkInfo, confirmInfo);
		// 中断されていないかチェック
		if(this.measureCanceled) {
			landReport.report(Reportable.WARNING, "処理がキャンセルされました");
		}
		// 処理時間と使用メモリーサイズを出力する
		performance.report(landReport);
		// 確認情報と確定情報を表示する
		this.appMediator.setCheckInfoChecked(checkInfo, MENU_NAME);
		this.appMediator.setCheckInfoConfirm(confirmInfo);
		// The checked-coordinate panel is only brought up when the check collection holds entries.
		if(checkInfo.size() > 0) {
			this.appMediator.popCoordListPanelChecked();
		}
		// 描画更新する
		this.appMediator.updateDraw();
	}

	// 処理
	private void process2(CheckInfo checkInfo, CheckInfo confirmInfo) {
		this.appMediator.getLandReport();
		// TINファイルを読み込み、TriPointTileを作成する
		TriPointTile tile = createTriPointTile();
		// A null tile means no usable TIN file or a cancel during loading, so no DXF file is read
		// or written.
		if(tile == null) {
			return;
		}
		// ３次元折れ線が送付される対象を指定する
		tile.set3DPolylineDestination(this);
		// フォルダから平面図ＤＸＦファイルを順に読み込んで処理を行う
		String folderOpenDxf = this.dxf3DDialog.getFolderOpenDxf();
		File[] fileDxf = (new File(folderOpenDxf)).listFiles();
		// 進捗度測定のため処理ファイル数と現在の処理順番を保持する
		this.measureCountAll = fileDxf.length;

		for(int i=0;  i<fileDxf.length;  i++) {
			this.measureCountCurrent = i;
			// For example, with i = 2 in a folder of 12 entries, the monitor text becomes "3/12 "
			// followed by the file name.
			this.measureString0 = (i+1)+"/"+fileDxf.length+" "+fileDxf[i].getName();
			// 平面図ＤＸＦの読み込みと処理を行う
			if(StringUtil.isSameExtension(fileDxf[i].getName(), "dxf")) {
				process3(fileDxf[i], tile, checkInfo, confirmInfo);
			}
			// 中断されていないかチェック
			if(this.measureCanceled) {
				// 全体をキャンセルする
				return;
			}
		}
		// ３次元折れ線の送付先を無効にする
		tile.set3DPolylineDestination(null);
	}

	// 平面図ＤＸＦファイル１つの処理
	private void process3(File fileDxf, TriPointTile tile,
						  CheckInfo checkInfo, CheckInfo confirmInfo) {
		// 出力する立体ＤＸＦファイル
		String folderSaveDxf = this.dxf3DDialog.getFolderSaveDxf();
		// The output keeps the input file's name and is placed in the save folder.
		File fileSaveDxf = new File(folderSaveDxf, fileDxf.getName());
		// 指定された平面図ＤＸＦファイルを読み込む(進捗度をモニタに出力)
		DXFData dxfData = readDxfFile(fileDxf);
		if (dxfData == null) {
			return;
		}
		DXFLayer[] dxfLayer = dxfData.getDxfLayer();
		if(dxfLayer==null) {
			return;
		}
		// 平面直交座標系の座標系変換用変換行列
		double[][] matrix = Geom2d.getMatrix(
							dxf_x_0, dxf_y_0, dxf_x_1, dxf_y_1, dxf_x_2, dxf_y_2,
							xy_x_0, xy_y_0, xy_x_1, xy_y_1, xy_x_2, xy_y_2);
		// 出力用データを作成する
		HashSet<String> hashSetLayer = new HashSet<String>(10);
		// createDxfData fills hashSetLayer with the layers it created, and the loop below drapes
		// only those layers.
		DXFData saveData = createDxfData(fileSaveDxf, dxfData, hashSetLayer);
		// addPolyline writes into this field while process4 runs; it is cleared once the file is
		// done.
		this.currentDxfData = saveData;
		// 平面図ＤＸＦファイルの各レイヤーの形状を順に処理して立体ＤＸＦ画像を作成する
		for (int i=0; i<dxfLayer.length; i++) {
			String layerName = dxfLayer[i].getLayerName();
			if (hashSetLayer.contains(layerName)) {
				this.currentLayer = layerName;
				process4(dxfLayer[i], tile, matrix);
			}
		}
		// 出力するデータが存在するかチェック
		if (saveData.countEntity(false) > 0) {
			// 立体ＤＸＦ画像をファイルに保存する
			saveDxfFile(saveData, fileSaveDxf.getAbsolutePath());
		}
		this.currentDxfData = null;
	}

	// レイヤーの形状を処理する
	private void process4(DXFLayer dxfLayer, TriPointTile tile, double[][] matrix) {
		// ＤＸＦ折れ線配列を取得する
		DXFPolyline[] polylineArray = dxfLayer.getPolylineArray();
		if (polylineArray != null) {
			for(int k=0; k<polylineArray.length; k++) {
				// 対象折れ線のＤＸＦ色を取得する
				this.currentColor = polylineArray[k].getColorNumber();
				// 対象折れ線を取得する
				Polyline3d polyline3d = new Polyline3d(polylineArray[k].getCount(),
														polylineArray[k].getX(),
														polylineArray[k].getY());
				// 対象折れ線に平面直交座標系の座標系変換を実行する（結果は polyline3d に保持される）
				polyline3d.transform(matrix);
				// 対象折れ線にTriPointTileから標高付与する(結果は addPolyline(・・・)に送付される)
				tile.processTo3DMulti(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), null);
			}
		}
		// ＤＸＦ線配列を取得する
		DXFLine[] lineArray = dxfLayer.getLineArray();
		if (lineArray != null) {
			// 新規の線を生成する
			double[] x = new double[2];
			double[] y = new double[2];
			for(int k=0; k<lineArray.length; k++) {
				// 対象線のＤＸＦ色を取得する
				this.currentColor = lineArray[k].getColorNumber();
				// 対象線の初点と終点の座標値を取得する
				x[0] = lineArray[k].getInitX();
				y[0] = lineArray[k].getInitY();
				x[1] = lineArray[k].getTermX();
				y[1] = lineArray[k].getTermY();
				// 対象線の初点と終点に平面直交座標系の座標系変換を実行する（結果は x[], y[]に保持される）
				Geom2d.transform(matrix, 2, x, y);
				// 対象線にTriPointTileから標高付与する(結果は addPolyline(・・・)に送付される)
				tile.processTo3DMulti(2, x, y, null);
			}
		}
		// ＤＸＦ円弧配列を取得する
		DXFArc[] arcArray = dxfLayer.getArcArray();
		if (arcArray != null) {
			for(int k=0; k<arcArray.length; k++) {
				// 対象円弧のＤＸＦ色を取得する
				this.currentColor = arcArray[k].getColorNumber();
				// 対象円弧を折れ線化して clone して返す(座標値を書き換えないように clone している)
				Polyline3d polyline3d = (Polyline3d)arcArray[k].getApproxPolyline().clone();
				// 折れ線に平面直交座標系の座標系変換を実行する
				polyline3d.transform(matrix);
				// 対象折れ線にTriPointTileから標高付与する(結果は addPolyline(・・・)に送付される)
				tile.processTo3DMulti(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), null);
			}
		}
		return;
	}

	// ３次元折れ線の登録
	@Override
	public void addPolyline(Polyline3d polyline3d, Object dummy) {
		// 線をＤＥＭより上方にオフセットする
		polyline3d.shiftZ(ELEVATION_OFFSET);
		// 線を登録する
		this.currentDxfData.addPolyline(polyline3d, this.currentLayer, this.currentColor);
	}

	// 作成するＤＸＦデータを準備する
	private DXFData createDxfData(File fileDxf, DXFData dxfData, HashSet<String> hashSetLayer) {
		// データ範囲をコピーする
		Rect3d dataRect = (Rect3d)(dxfData.getDataRect().clone());
		// 出力データ
		DXFData saveData = new DXFData(dataRect, fileDxf.getName(), fileDxf.getAbsolutePath());
		// 出力データのレイヤにオリジナルのレイヤと同じレイヤを作成する
		DXFLayer[] dxfLayer = dxfData.getDxfLayer();
		for(int i=0; i<dxfLayer.length; i++) {
			// 対象のレイヤに形状がない場合と、色がない場合は、処理しない
			if(	dxfLayer[i].getPolylineArray() == null
			&&	dxfLayer[i].getLineArray() == null
			&&	dxfLayer[i].getArcArray() == null) {
				continue;
			}
			int color = dxfLayer[i].getColorNumber();
			// A layer whose color number is 0 or negative is left out even if it holds shapes, so
			// those shapes are never draped.
			if (color <= 0) {
				continue;
			}
			// 出力データのレイヤを作成する
			String layerName = dxfLayer[i].getLayerName();
			saveData.addLayer(layerName, color, dxfLayer[i].getStandardFlag70());
			hashSetLayer.add(layerName);
		}
		return saveData;
	}

	// ＤＸＦファイルの保存
	private void saveDxfFile(DXFData dxfData, String fileName) {
		// 報告用
		LandReport landReport = this.appMediator.getLandReport();
		// データ範囲を更新する
		dxfData.updateDataRect();
		// 保存する
		if(dxfData.writeToFile(fileName, null, false, landReport)) {
			landReport.report(Reportable.REPORT, fileName + " 保存しました");
		}
	}

	// TriPointTileを作成する
	private TriPointTile createTriPointTile() {
		// 報告用
		LandReport landReport = this.appMediator.getLandReport();
		// フォルダから TIN ＴＸＴファイルを順に読み込んで処理を行う
		String folderOpenTin = this.dxf3DDialog.getFolderOpenTin();
		File[] fileTin = (new File(folderOpenTin)).listFiles();
		ArrayList<TriPointTile> tpList = new ArrayList<TriPointTile>(fileTin.length);
		// 進捗度測定のため処理ファイル数と現在の処理順番を保持する
		this.measureCountAll = fileTin.length;
		for(int i=0; i<fileTin.length; i++) {
			this.measureCountCurrent = i;
			this.measureString0 = (i+1)+"/"+fileTin.length+" "+fileTin[i].getName();
			// TINファイルの読み込みを行う
			if(StringUtil.isSameExtension(fileTin[i].getName(), "txt")) {
				// TINファイルの読み込み
				TINTxtReader tinTxtReader = new TINTxtReader();
				// An unreadable TIN file is skipped and the remaining files are still read.
				if ( ! tinTxtReader.readTxtFile(fileTin[i].getAbsolutePath(), true, landReport)) {
					// ＴＩＮファイルの読み込みにエラーがある場合、処理を継続する
					continue;
				}
				// A file that reads correctly but holds no triangles gives a warning and adds no
				// tile.
				if (tinTxtReader.getCount() <= 0) {
					landReport.report(	Reportable.WARNING,
										fileTin[i].getAbsolutePath()
										+ "には三角ポリゴンがありません");
					continue;
				}
				// 三角ﾎﾟﾘｺﾞﾝリストをTriPointTileに変換する
				tpList.add(tinTxtReader.createTriPointTile());
			}
			// 中断されていないかチェック
			if(this.measureCanceled) {
				// 全体をキャンセルする
				return null;
			}
		}
		// TriPointTileを取得する
		if (tpList.size() == 0) {
			return null;
		}
		// A single tile is used as it is; two or more are combined with createMerged.
		if (tpList.size() == 1) {
			// TriPointTileを取得する
			return tpList.get(0);
		}
		// マージされたTriPointTileを作成する
		return TriPointTile.createMerged(tpList);
	}

	// 平面図ＤＸＦのロード(ＡＳＣＩＩ読み込みを行う)
	private DXFData readDxfFile(File file) {
		String fileName = file.getAbsolutePath();
		// 報告用
		LandReport landReport = this.appMediator.getLandReport();
		LandFrame landFrame = this.appMediator.getLandFrame();
		DXFData dxfData = null;
		try {
			// モニターを表示して読み込みの進捗を表示する
			DXFReader dxfReader = new DXFReader();
			// The Monitor follows this reader's progress while the file is read.
			Monitor monitor = new Monitor(dxfReader, fileName);
			monitor.spawn(landFrame);
			// 状況報告する
			landReport.report(Reportable.REPORT, fileName + " ...");
			// ファイルを読み込む
			dxfData = dxfReader.readDxfFileAscii(fileName, true, 0.017453292519943295, null, landReport);
			if (dxfData == null) {
				// 読み込みに失敗した場合
				// 状況報告する
				this.appMediator.showWarningDialog(fileName + "のリードに失敗しました");
				return null;
			}
			// 状況報告する
			landReport.report(Reportable.REPORT, fileName + "をリードしました");
		}
		finally {
		}
		// 平面図ＤＸＦ画像を返す
		return dxfData;
	}

}
