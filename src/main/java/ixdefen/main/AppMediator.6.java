package ixdefen.main;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import javax.swing.JFileChooser;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.SymbolDxfReader;
import ixdefen.file.shp.SHPData;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.dm.DMElemPanel;
import ixdefen.main.dxf.DXFMediator;
import ixdefen.main.shp.SHPMediator;
import ixdefen.util.AppInfo;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Lang;
import ixdefen.util.LastFolder;
import ixdefen.util.MemoryStatable;
import ixdefen.util.ReferPointable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.ZoomMediatable;
import org.jogamp.java3d.utils.behaviors.mouse.MouseBehaviorCallback;
import org.jogamp.vecmath.Point3d;

/**
 * Central mediator that holds the loaded data layers, the per-panel display flags, the DXF symbol
 * readers and the boundary-point sources, and propagates display changes to the 2D panels and the
 * 3D scene.
 */
public class AppMediator implements ZoomMediatable, ReferPointable, MouseBehaviorCallback, MemoryStatable {
	// 2D表示パネル
	private Map2DPanel[] map2DPanel = new Map2DPanel[2];

	// 3Dビュー関連
	private TrunkScene trunkScene;

	// 2次元表示の基準標高
	private double elevation2D = -999.0;		// 基準標高なし

	// DXFシンボル
	private SymbolDxfReader symbolDxfReader2500;	// 2,500分の1 用
	private SymbolDxfReader symbolDxfReader1000;	// 1,000分の1 用
	private SymbolDxfReader symbolDxfReader500;		// 500分の1 用

	private SelectManager selectManager;		// 選択パネル

	private CheckedPanel checkedPanel;			// 筆界点簿マネージャ

	private LandReport landReport;

	private CoordList coordListChecked;			// 座標リスト（未承認）
	private CoordList coordListConfirm;			// 座標リスト（承認済み）

	private DMElemPanel dmElemPanel;			// 接続表示の制御用
	private LF2PntPanel lf2PntPanel;			// 現況地形の種別表示

	/**
	 * Raw lists whose elements are cast back to each mediator type. Adding a different type here
	 * breaks the update loops.
	 */
	private ArrayList listLf2 = new ArrayList(5);		// 現況地形
	private ArrayList listNif = new ArrayList(5);		// 街区レベル位置参照情報
	private ArrayList listDm = new ArrayList(5);		// 都市計画基本図（現況・計画）
	private ArrayList listDem = new ArrayList(5);		// ＤＥＭ
	private ArrayList listDxf = new ArrayList(5);		// ＤＸＦ

	// 表示設定 アプリケーションレベル
	private boolean[] isShowNif = {true,true};			// 街区参照点 "false"のとき非表示
	private boolean[] isShowLf2 = {true,true};			// 現況地形
	private boolean[] isShowLotNumber = {true,true};	// 地番
	private boolean[] isShowGik = {true,true};			// 地形地物
	private boolean[] isShowDm = {true,true};			// ＤＭ（現況）
	private boolean[] isShowDem = {true,true};			// ＤＥＭ
	private boolean[] isShowDxf = {true,true};			// ＤＸＦ
	private boolean[] isShowImage = {true,true};		// イメージ画像
	private boolean isShowLod2D = true;					// ＴＩＮ

	void updateShowWholeNif(int dispType, boolean value) {
		if(this.trunkScene != null) {
			// Scene nodes are toggled only once the 3D scene exists. The per-panel flag and the 2D
			// redraw happen either way.
			int size = listNif.size();
			for(int i = 0; i < size; i++) {
				((NIFMediator)listNif.get(i)).showWhole(value);
			}
		}
		isShowNif[dispType] = value;
		draw2D(dispType);
	}

	void updateShowWholeLf2(int dispType, boolean value) {
		// Unlike the other layers, LF2 mediators are toggled even when no 3D scene exists.
		int size = listLf2.size();
		for(int i = 0; i < size; i++) {
			((LF2Mediator)listLf2.get(i)).showWhole(value);
		}
		isShowLf2[dispType] = value;
		draw2D(dispType);
	}

	void updateShowWholeLotNumber(int dispType, boolean value) {
		isShowLotNumber[dispType] = value;
		draw2D(dispType);
	}

	void updateShowWholeGik(int dispType, boolean value) {
		isShowGik[dispType] = value;
		draw2D(dispType);
	}

	void updateShowWholeDm(int dispType, boolean value) {
		if(this.trunkScene != null) {
			int size = listDm.size();
			for(int i = 0; i < size; i++) {
				((DMMediator)listDm.get(i)).setVisible(value);
			}
		}
		isShowDm[dispType] = value;
		draw2D(dispType);
	}

	void updateShowWholeDem(int dispType, boolean value) {
		if(this.trunkScene != null) {
			int size = listDem.size();
			for(int i = 0; i < size; i++) {
				((DEMMediator)listDem.get(i)).showNodeWhole(value);
			}
		}
		this.isShowDem[dispType] = value;
		draw2D(dispType);
	}

	void updateShowWholeDxf(int dispType, boolean value) {
		if(this.trunkScene != null) {
			int size = listDxf.size();
			for(int i = 0; i < size; i++) {
				((DXFMediator)listDxf.get(i)).showNode(1, value);
			}
		}
		isShowDxf[dispType] = value;
		draw2D(dispType);
	}

	// イメージ画像全体の表示・非表示に対応
	void updateShowWholeImage(int dispType, boolean value) {
		this.isShowImage[dispType] = value;
		draw2D(dispType);
	}

	// TIN全体の表示・非表示に対応
	void updateShowWholeTin(boolean value) {
		Chk.wrt("AppMediator::updateShowWholeTin value = " + value);

		if(this.trunkScene != null)
			this.trunkScene.setTinVisible(value);
		// TIN visibility is shared by both 2D panels rather than kept per dispType, so both are
		// repainted.
		SheetViewManager.setShowTin(value);

		this.isShowLod2D = value;

		if(map2DPanel != null) {
			for(int i = 0; i < map2DPanel.length; i++) {
				if(map2DPanel[i] != null)
					map2DPanel[i].repaint();
			}
		}
	}

	public double getElevation2D() {
		return this.elevation2D;
	}

	// 2次元表示の基準標高
	void updateElevation2D(double value) {
		this.elevation2D = value;

		// The new elevation is pushed to every DM, NIF and SHP scene before the selection info is
		// refreshed. selectManager must be set by this point.
		ArrayList array = getDmMediatorList();
		int size = array.size();
		for(int i = 0; i < size; i++) {
			((DMMediator)array.get(i)).getDmScene().setElevation2D(this.elevation2D);
		}
		array = getNifMediatorList();
		size = array.size();
		for(int i = 0; i < size; i++) {
			((NIFMediator)array.get(i)).getNifScene().setElevation2D(this.elevation2D);
		}
		array = getShpMediatorList();
		size = array.size();
		for(int i = 0; i < size; i++) {
			((SHPMediator)array.get(i)).getShpScene().setElevation2D(this.elevation2D);
		}
		selectManager.updateInfo();
	}

	/**
	 * @param currentFolder	選択されたフォルダー
	 * @param chooserType	file chooser のタイプ
	 * @param fileName		選択されたファイル名
	 * 最後に呼び出したフォルダーを保存
	 */
	public void setDirectory(File currentFolder, int chooserType, String fileName) {
		LastFolder.setFolderName(currentFolder, chooserType, fileName);
	}

	/**
	 * 最後に呼び出したフォルダを JFileChooser に設定する
	 * @param fc
	 * @param 	chooserType	ファイルのタイプ
	 * @return	最後に選択されたファイル名
	 */
	public String updateCurrentDirectory(JFileChooser fc, int chooserType) {
		LastFolder lastFolder = new LastFolder(chooserType);
		File currentFolder = lastFolder.getFolderFile();
		String fileName = lastFolder.getExtension();

		if(currentFolder != null) {
			// With no stored file name and a chooser that accepts directories, the folder itself
			// is preselected. Otherwise the chooser merely opens in it.
			if(fileName == null && fc.getFileSelectionMode() == JFileChooser.FILES_AND_DIRECTORIES) {
				fc.setSelectedFile(currentFolder);
			}
			else {
				fc.setCurrentDirectory(currentFolder);
			}
		}
		else {
			// 現在のファイルパスを採用 
			File dir = new File(System.getProperty("user.dir"));
			fc.setCurrentDirectory(dir);
		}
		return fileName;
	}

	/**
	 * 変更のあるシェープファイル名一覧を返す
	 */
	private String getEditFileName() {
		// Returns null when no shapefile has edits. Otherwise it returns the names joined by
		// newlines, for example "a.shp\nb.shp" when two files were edited.
		String ret = null;
		SHPData[] shpData = getShpDataArray();

		if(shpData != null) {
			for(int i = 0; i < shpData.length; i++) {
				if(shpData[i].getEditCount() != 0) {
					if(ret == null)
						ret = shpData[i].getFileName();
					else
						ret += "\n" + shpData[i].getFileName();
				}
			}
		}
		return ret;
	}

	// 終了
	void exitApplication() {
		// ダイアログ表示用
		String ret = null;
		// ダイアログ表示する編集のあるファイル名
		String sa = null;

		// アプリケーションタイプごとのタイトルバー名を取得
		switch(AppOpt.getOptKeyType()) {
		case 2:
			ret = "肝属川堤防高";
			break;
		case 3:
			ret = "CSVツール";
			break;
		case 4:
			ret = "DEM作成";
			break;
		case 5:
			ret = "DEM三次元ビューF";
			break;
		case 6:
			ret = "伊豆縦貫自動車道衛星写真３Ｄビューア";
			break;
		case 7:
			ret = AppInfo.getApplicationName();
			break;
		case 8:
			ret = "市街地大規模災害避難訓練シミュレータ";
			break;
		case 9:
			ret = "拡張DMエディタ";
			break;
		case 10:
			ret = "DM三次元ビューF";
			break;
		case 11:
			ret = "WelraTro3D";
			break;
		case 12:
			ret = "DM三次元チェックS";
			break;
		case 13:
			ret = "浸水想定区域XY";
			break;
		case 14:
			ret = "DXF三次元ビューF";
			break;
		case 15:
			ret = "縦横断ツール";
			break;
		case 16:
			ret = "DXFツール";
			break;
		case 17:
			ret = "基盤地図情報作成検査ツール";
			break;
		case 18:
			ret = "基盤地図情報メッシュ変換";
			break;
		case 19:
		case 20:
			ret = RunEnvironment.getApplicationName();
			break;
		case 21:
			ret = "豊橋市共用空間GML作成";
			break;
		case 22:
			ret = "森林画像処理";
			break;
		case 23:
			ret = "トンネル画像処理";
			break;
		case 24:
			ret = "ファルコンCV";
			break;
		case 25:
			ret = "航空２Ｄ・写真システム";
			break;
		case 26:
			ret = "JPGIS-XML変換";
			break;
		case 27:
			ret = "JPGIS-XMLビューF";
			break;
		case 28:
			ret = "三重県XML作成";
			break;
		case 29:
			ret = "砂防指定地XML作成";
			break;
		case 30:
			ret = "JPGIS-XMLツール";
			break;
		case 31:
			ret = "Las3DView";
			break;
		case 32:
			ret = "LEM三次元ビューF";
			break;
		case 33:
			ret = "LEMツール";
			break;
		case 34:
			ret = "地籍フォーマット2000ビューF";
			break;
		case 35:
			ret = Lang.select("公図標定Ｐ", "CF2Trans");
			break;
		case 36:
			ret = "地籍フォーマット2000エディタ";
			break;
		case 37:
			ret = "地籍フォーマット2000テキスト配置";
			break;
		case 38:
			ret = "航空レーザ測量データ処理";
			break;
		case 39:
			ret = AppInfo.getApplicationName();
			break;
		case 40:
			ret = "NIF2三次元ビューF";
			break;
		case 41:
			ret = "NIF2-地籍フォーマット2000コンバーター";
			break;
		case 42:
			ret = "NTS道路中心線";
			break;
		case 43:
			ret = "S57-3D-Free";
			break;
		case 44:
			ret = "WelraTroSE";
			break;
		case 45:
			ret = "疑似オルソ変換ツール";
			break;
		case 46:
			ret = "SIMA三次元ビュー06";
			break;
		case 47:
			ret = "SIMA三次元ビューF";
			break;
		case 48:
			ret = "SIMA-地籍フォーマット2000コンバーター";
			break;
		case 49:
			ret = "SIMA三次元チェックS";
			break;
		case 50:
			ret = "SIMA地番テキスト配置";
			break;
		case 51:
		case 52:
			ret = "砂防整備堆砂量算定";
			break;
		case 53:
			// Only key types 53, 54 and 55 collect edited shapefile names, so only those titles
			// warn about unsaved edits before exiting.
			sa  = getEditFileName();
			ret = "共有空間シェープエディタ";
			break;
		case 54:
			sa  = getEditFileName();
			ret = "林小班図作成";
			break;
		case 55:
			sa  = getEditFileName();
			ret = "シェープファイルチェッカー";
			break;
		case 56:
			ret = "シェープ三次元ビューF";
			break;
		case 57:
			ret = "道路照明施設点検試行";
			break;
		case 58:
			ret = "道路照明施設点検試行";
			break;
		case 59:
			ret = "高精度道路NWツール";
			break;
		case 61:
			ret = "シェープポリゴン分割";
			break;
		case 62:
			ret = "SHPツール";
			break;
		case 63:
			ret = "浸水想定区域BL";
			break;
		case 64:
			ret = "TIFツール";
			break;
		// Key types not listed here log an error and use an empty title, but exit still proceeds
		// after confirmation.
		default:
			ErrorLog.println("AppMediator::exitApplication unknown");
			ret = "";
			break;
		}

		// ダイアログ表示する編集のあるファイル名
		String msg = "";
		// The warning block is prefixed only when at least one shapefile has a nonzero edit count.
		if(sa != null) {
			msg = "以下のファイルが変更されています\n" + sa + "\n";
		}

		// ダイアログ表示
		if(!showConfirmDialog("終了", msg + ret + Lang.select("を終了しますか", " end ?")))
			return;

		// 終了処理
		switch(AppOpt.getOptKeyType()) {
		// Only key types 6 and 8 write data back on exit. Of the loaded DXF files, only the one
		// whose file name exactly equals "1テキスト.dxf" is saved, and only when it has both a file
		// name and a full path. Its data range is recomputed first so the written extent matches
		// the current contents.
		case 6:
		case 8:
			// ＤＸＦのデータの範囲を更新
			DXFData[] dxfData = getDxfDataArray();
			if(dxfData != null) {
				for(int i = 0; i < dxfData.length; i++) {
					String s     = dxfData[i].getFileName();
					String sFull = dxfData[i].getFullName();
					if(s != null && sFull != null && s.compareTo("1テキスト.dxf") == 0) {
						dxfData[i].updateDataRect();					// データの範囲を更新 
						dxfData[i].writeToFile(sFull, null, false, landReport);
					}
				}
			}
			break;
		default:
			break;
		}
		// This ends the JVM on every path that gets past the dialog. Cancelling the dialog returns
		// earlier, and the application keeps running.
		System.exit(0);
	}

	/**
	 * 街区レベル・都市計画図のシンボルを読み込む
	 * @param mapLevel
	 */
	public void readDmSymbol(int mapLevel) {
		// Symbols are loaded lazily and at most once per scale. A later call for the same scale
		// returns without rereading. Any mapLevel other than 500 or 1000, including 0, uses the
		// 2,500 reader.
		switch(mapLevel) {
		case 500:
			if(this.symbolDxfReader500 != null)
				return;
			this.symbolDxfReader500 = new SymbolDxfReader();
			this.symbolDxfReader500.readDxfSymbol(500, this.landReport);
			break;
		case 1000:
			if(this.symbolDxfReader1000 != null)
				return;
			this.symbolDxfReader1000 = new SymbolDxfReader();
			this.symbolDxfReader1000.readDxfSymbol(1000, this.landReport);
			break;
		default:
			if(this.symbolDxfReader2500 != null)
				return;
			this.symbolDxfReader2500 = new SymbolDxfReader();
			this.symbolDxfReader2500.readDxfSymbol(2500, this.landReport);
			break;
		}
	}

	public ArrayList[][] getSymbolList(int mapLevel) {
		switch(mapLevel) {
		case 500:
			if(this.symbolDxfReader500 == null)
				readDmSymbol(500);
			// readDmSymbol always assigns the reader for this scale, so the dereference after the
			// lazy load relies on that assignment.
			return this.symbolDxfReader500.getSymbolList();
		case 1000:
			if(this.symbolDxfReader1000 == null)
				readDmSymbol(1000);
			return this.symbolDxfReader1000.getSymbolList();
		default:
			if(this.symbolDxfReader2500 == null)
				readDmSymbol(2500);
			return this.symbolDxfReader2500.getSymbolList();
		}
	}

	public boolean hasMapSymbol(int mapLevel, int pointType, int dataInfo) {
		switch(mapLevel) {
		case 500:
			if(this.symbolDxfReader500 == null) {
				readDmSymbol(500);
			}
			return this.symbolDxfReader500.hasSymbol(pointType,dataInfo);
		case 1000:
			if(this.symbolDxfReader1000 == null) {
				readDmSymbol(1000);
			}
			return this.symbolDxfReader1000.hasSymbol(pointType,dataInfo);
		default:
			if(this.symbolDxfReader2500 == null) {
				readDmSymbol(2500);
			}
			return this.symbolDxfReader2500.hasSymbol(pointType,dataInfo);
		}
	}

	/**
	 * 筆界点簿に保持しているデータがあるか
	 */
	public boolean hasCheckedItemChecked() {
		// The boundary-point panel takes precedence. The coordinate list is consulted only when
		// the panel is absent or holds nothing.
		if(checkedPanel != null && checkedPanel.hasListItem(true) == true)		// 筆界点簿リストに保持しているデータがある
			return true;
		if(this.coordListChecked != null) {				// 座標リストに保持しているデータがある
			return this.coordListChecked.hasItem();
		}
		return false;
	}

	/**
	 * 筆界点簿に保持データがあるとき、シェープファイルを伴わないデータがあるかを調べる
	 */
	public boolean hasCheckedItemCheckedWithoutOk() {
		if(checkedPanel != null) {
			if(checkedPanel.hasWithoutOkItem() == true)	// シェープファイルを伴わないデータがある
				return true;
		}
		if(this.coordListChecked != null) {				// 座標リストに保持しているデータがある
			return this.coordListChecked.hasItem();
		}
		return false;
	}

	/**
	 * 既存点簿に保持しているデータがあるか
	 */
	public boolean hasCheckedItemConfirm() {
		if(this.coordListChecked != null) {				// 座標リストに保持しているデータがある
			return this.coordListConfirm.hasItem();
		}
		return false;
	}

	boolean hasCheckedOK() {
		if(checkedPanel != null) {
			return checkedPanel.hasOkItem();
		}
		return false;
	}

	/**
	 * @param mustOkFlag	シェープを伴ったデータのみ返す
	 */
	public Point3s[] getCheckedPoints(boolean mustOkFlag) {
		// Returns the panel's points if it yields any, otherwise the coordinate list's, otherwise
		// null. Results from the two sources are never merged.
		Point3s[] array = null;
		if(checkedPanel != null) {
			array = checkedPanel.getPoints(mustOkFlag);
			if(array != null) {
				return array;
			}
		}
		if(this.coordListChecked != null) {				// 座標リストに保持しているデータがある
			array = this.coordListChecked.getPoints();
			if(array != null)
				return array;
		}
		return null;
	}

	/**
	 * 既存点簿からＯＫ（シェープ表示対応）のポリライン３Ｄを取得
	 * 座標リストから（シェープ表示の有無に関わらず）ポリライン３ｄを取得する
	 * @param mustOkFlag
	 */
	public Polyline3d[] getCheckedPolylines(boolean mustOkFlag) {
		Polyline3d[] ret = null;

		if(checkedPanel != null) {								// 既存点簿
			ret = checkedPanel.getPolyline3d(mustOkFlag);
			if(ret != null) {
				return ret;
			}
		}
		// The coordinate-list fallback returns all of its polylines, whatever mustOkFlag is.
		if(this.coordListChecked != null) {
			ret = this.coordListChecked.getPolylines();			// 座標リスト 全てのデータ
		}
		return ret;
	}

	public Point3s[] getConfirmPoints() {
		if(this.coordListConfirm == null) return null;
		return this.coordListConfirm.getPoints();
	}

	public Polyline3d[] getConfirmPolylines() {
		if(this.coordListConfirm == null) return null;
		return this.coordListConfirm.getPolylines();
	}

	CheckInfo getCheckInfoChecked() {
		if(checkedPanel != null) {
			CheckInfo ci = checkedPanel.getCheckInfo();
			if(ci != null)
				return ci;
		}
		if(this.coordListChecked != null) {
			return this.coordListChecked.getCheckInfo();
		}
		return null;
	}

	CheckInfo getCheckInfoConfirm() {
		if(this.coordListConfirm != null) {
			return this.coordListConfirm.getCheckInfo();
		}
		return null;
	}

	void printItemsTxtChecked(PrintStream printStream) {
		if(checkedPanel != null) {
			// The panel returns true when it printed something. In that case the coordinate list
			// is skipped, so the output comes from exactly one source.
			if(checkedPanel.printItemsTxt(true,printStream) == true)
				return;
		}
		if(this.coordListChecked != null) {
			this.coordListChecked.printItemsTxt(printStream);
		}
	}

	/**
	 * csvファイルをアウトプットストリームに出力する。
	 * @param impTitle
	 * @param noFile
	 * @param isOK
	 * @param mode2
	 * @param printStreamPnt
	 */
	void printItemsCsvChecked(boolean impTitle, boolean noFile, boolean isOK, boolean mode2, PrintStream printStreamPnt) {
		if(checkedPanel != null) {
			if(checkedPanel.printItemsCsv(true,impTitle,noFile,isOK,mode2,printStreamPnt) == true)
				return;
		}
		if(this.coordListChecked != null) {
			// mode2 is passed only to the panel's output, not to the coordinate list.
			this.coordListChecked.printItemsCsv(impTitle,noFile,isOK,printStreamPnt);
		}
	}

	/**
	 * csvファイルをアウトプットストリームに出力する。
	 * @param impTitle	タイトル行出力
	 * @param noFile	ファイルデータが全てないとき出力しない
	 * @param isOK		ＯＫでないとき出力しない
	 * @param mode2
	 * @param printStreamPnt
	 */
	void printItemsCsvConfirm(boolean impTitle, boolean noFile, boolean isOK, boolean mode2, PrintStream printStreamPnt) {
		if(this.coordListConfirm != null) {
			this.coordListConfirm.printItemsCsv(impTitle,noFile,isOK,printStreamPnt);
		}
	}

	/**
	 * 最も近い点を検索する
	 * @param dist	距離
	 * @param pX
	 * @param pY
	 * @param rangeX0
	 * @param rangeX1
	 * @param rangeY0
	 * @param rangeY1
	 * @param rangeZ0
	 * @param rangeZ1
	 */
	Point3d searchNearestPointChecked(double dist, double pX, double pY,
			double rangeX0, double rangeX1, double rangeY0, double rangeY1,
			double rangeZ0, double rangeZ1) {
		// The first source that finds a point wins. A nearer point in the coordinate list is not
		// compared against a hit from the panel.
		Point3d p3d = null;
		if(checkedPanel != null) {
			p3d = checkedPanel.searchNearestPoint(dist, pX, pY,
					rangeX0, rangeX1, rangeY0, rangeY1, rangeZ0, rangeZ1);
			if(p3d != null) {
				return p3d;
			}
		}
		if(this.coordListChecked != null) {
			p3d = this.coordListChecked.searchNearestPoint(dist, pX, pY,
					rangeX0, rangeX1, rangeY0, rangeY1, rangeZ0, rangeZ1);
			if(p3d != null) {
				return p3d;
			}
		}
		return null;
	}

	/**
	 * 選択された図面情報の縮尺を求める
	 */
	public int getMapScale() {
		// The scale comes from the first loaded DM data, then the first NIF data, then a fixed 500
		// when only LF2 data exists. It is 0 when nothing is loaded.
		if(listDm.size() > 0) {
			return ((DMMediator)listDm.get(0)).getDmData().getMapLevel();
		}
		else if(listNif.size() > 0) {
			return ((NIFMediator)listNif.get(0)).getNifData().getScale();
		}
		else if(listLf2.size() > 0) {
			return 500;
		}
		return 0;	// なし
	}

	public void setDmElemPanel(DMElemPanel o) {
		this.dmElemPanel = o;
	}

	public DMElemPanel getDmElemPanel() {
		return this.dmElemPanel;
	}

	public void setLf2PntPanel(LF2PntPanel o) {
		this.lf2PntPanel = o; 
	}

	public LF2PntPanel getLf2PntPanel() {
		return this.lf2PntPanel;
	}
}
