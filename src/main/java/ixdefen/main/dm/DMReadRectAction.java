/*
 * Loads DM data files for the area currently shown in the 2D map panel. actionPerformed takes the
 * panel's world rectangle and a folder and scale from the dialog, then has SheetUtil.calcSheetRect
 * turn the rectangle into sheet names. It keeps the .kih and .dm files in that folder whose base
 * name ends with one of those names and that are not yet loaded. After the user confirms, the list
 * goes to process1, which starts a new thread. That thread runs process2, which wraps process3's
 * per-file DMReadAction.readProcess2 calls with a wait cursor, memory and timing reports, and
 * error handling.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.Map2DPanel;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

/**
 * 2D表示範囲に該当するDMデータファイルを開くメニューのアクション。
 */
public
class DMReadRectAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/**
	 * メニュー名 「参照(表示範囲) DM」。
	 */
	static final public String MENU_NAME_0 = "参照(表示範囲) DM";

	/**
	 * メニュー名 「開く DM(2D表示範囲)」
	 */
	static final public String MENU_NAME_1 = "開く DM(2D表示範囲)";

	/**
	 * メニューの名称
	 */
	private String menuName;

	/**
	 * Built on the first run and kept for later runs, so the user's last position for the dialog
	 * is reused.
	 */
	private DMReadRectDialog dmReadRectDialog;
	private AppMediator appMediator;

	public DMReadRectAction(String menuName_, AppMediator appMediator_) {
		super(menuName_ + "...");
		menuName = menuName_;
		appMediator = appMediator_;
	}

	/**
	 * 対応するメニューを実行する。<p>
	 * 2D表示範囲に該当する図郭名を求め、ダイアログで指定されたフォルダ内の
	 * 未読込のDMデータファイル（.kih, .dm）を確認のうえ別スレッドで読み込む。
	 * @param event イベント
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		final LandReport landReport = appMediator.getLandReport();

		int index = appMediator.getPanelIndex(-1);
		Map2DPanel panel = appMediator.getMap2DPanel(index);
		if (panel == null) {
 			ErrorLog.println("DMReadRect::actionPerformed null map2DPanel");
 			return;
		}
		// A null rectangle means the 2D view has nothing drawn yet, so there is no area to turn
		// into sheet names.
		Rect2d r0 = panel.getWorldRect();
		if (r0 == null) {
			OkHelpDialog.showDialog(menuName,
					"「2D表示」の表示範囲が未定義です（何も表示されていません)",
					"DMReadRectDialog",
					appMediator.getLandFrame());
			return;
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// pack and centring happen only when the dialog is first built; later runs only call
		// initialize, so the dialog keeps its size and place.
		if (dmReadRectDialog == null) {
			dmReadRectDialog = new DMReadRectDialog(menuName, appMediator);
			dmReadRectDialog.initialize();
			dmReadRectDialog.pack();	// <- これが必要
			dmReadRectDialog.setLocationToCenter(landFrame);
		}
		else {
			dmReadRectDialog.initialize();
		}

		dmReadRectDialog.setVisible(true);
		if (! dmReadRectDialog.isOK()) return;

		String dm0 = dmReadRectDialog.getFolderDM();
		if (dm0 == null || dm0.length() == 0) {
			appMediator.showWarningDialog("[ファイル]-["
					+ menuName + "]"
					+ "でDMデータファイルのフォルダが指定されていません");
			return;
		}
		File dFolder = new File(dm0);
		if (! dFolder.exists()) {
			appMediator.showWarningDialog("DMデータファイルのフォルダ["
					+ dm0
					+ "]がありません");
			return;
		}
		if (! dFolder.isDirectory()) {
			appMediator.showWarningDialog("DMデータファイルのフォルダ["
					+ dm0
					+ "]はフォルダではありません");
			return;
		}
		File[] files = dFolder.listFiles();
		if (files == null || files.length == 0) {
			appMediator.showWarningDialog("DMデータファイルのフォルダ["
					+ dm0
					+ "]にファイルがありません");
			return;
		}
		// The scale is 2500 unless the dialog selects 500 or 1000, and it controls which sheet
		// grid calcSheetRect uses.
		int scale = 2500;
		if (dmReadRectDialog.isScale500()) scale = 500;
		else if (dmReadRectDialog.isScale1000()) scale = 1000;

		ArrayList<String> nameList = new ArrayList<String>(10);
		ArrayList<Rect2d> rectList = new ArrayList<Rect2d>(10);
		// calcSheetRect fills nameList with the names of the sheets that cover the rectangle and
		// returns their count; zero ends the action with only a log line.
		int count = SheetUtil.calcSheetRect(0, scale, false, false,
				r0.minX, r0.minY, r0.maxX, r0.maxY,
				nameList, rectList, landReport);
		Chk.wrt("DMReadRectAction::actionPerformed count=" + count);
		if (count == 0) {
			ErrorLog.println("DMReadRectAction::actionPerformed fail nameList " + r0);
			return;
		}
		ArrayList<File> resultList = new ArrayList<File>(nameList.size());

		int suffixf = 0;
		Object[] nameListArray = nameList.toArray();
		// The match length comes from the first sheet name. With llen 6, a file "ab09LD35.dm" has
		// body "ab09LD35" and suffix "09LD35", which is then compared with every sheet name.
		int llen = ((String)nameListArray[0]).length();
		for (int i = 0; i < files.length; ++i) {
			if (! files[i].isFile()) continue;
			String fname = files[i].getName();
			if (! StringUtil.isSameExtension(fname, ".kih") &&
					! StringUtil.isSameExtension(fname, ".dm")) continue;
			String name = StringUtil.getBodyName(fname);
			int len = name.length();
			// A body shorter than llen cannot hold a sheet name, and substring would throw on a
			// negative start.
			if (len < llen) continue;
			String suffix = name.substring(len - llen, len);
			for (int j = 0; j < nameListArray.length; ++j) {
				String kname = (String)nameListArray[j];
				if(0 != suffix.compareToIgnoreCase(kname)) continue;	// 大文字・小文字を無視
				// suffixf counts matching files even if they are already loaded. This lets the two
				// warnings below tell "no file matches" apart from "all matches are loaded".
				++suffixf;
				if (isDoneRead(files[i])) break;	// 既に読み込み済み
				resultList.add(files[i]);
				break;
			}
		}
		if (suffixf == 0) {
			appMediator.showWarningDialog("現在の表示範囲に該当するDMデータファイルはありません");
			return;
		}
		int length = resultList.size();
		if (length == 0) {
			appMediator.showWarningDialog("現在の表示範囲に"
					+ suffixf + "個のDMデータファイルが該当しますが、既に読み込まれています");
			return;
		}

		
		File[] f = new File[length];
		for (int i = 0; i < length; ++i) {
			f[i] = resultList.get(i);			
		}
		String msg = "以下の" + f.length + "個のDMデータファイルをリードします";
		for (int i = 0; i < f.length; ++i) {
			// A line break goes before the 1st, 6th, 11th… name, so 7 files show as a line of 5
			// names and a line of 2.
			if ((i % 5) == 0) msg += "\n";
			msg += " " + f[i].getName();
		}
		if (! appMediator.showConfirmDialog(menuName, msg)) return;
		
		// DMリード処理開始
		process1(f);

		return;
	}

	/**
	 * DMリード処理を別スレッドで開始する。
	 * 
	 * @param dmFiles DMロード対象のファイル
	 */
	private void process1(File[] dmFiles) {

		// Held in a final local so the anonymous Runnable can capture it.
		final File[] files = dmFiles;

		Runnable r = new Runnable() {

			/**
			 * DM読み込みスレッドの処理。
			 *
			 * @see Runnable#run()
			 */
			public void run() {

				process2(files);

			}
		};
		// The thread is started and not joined, so actionPerformed returns at once while the files
		// load.
		Thread thread = new Thread(r);
		thread.start();
	}

	/** DMのロード処理。
	 *  待機カーソルを表示し、処理時間とメモリ情報を報告する。
	 * @param files DMデータファイル
	 */
	private void process2(File[] files) {

		// The memory snapshot taken here, with false, is paired with the one in finally, with
		// true, to bracket the load.
		Performance stopwatch = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR,
				stopwatch.getMemoryInformation(false));

		LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message(menuName + "開始...");
		LandFrame landFrame = appMediator.getLandFrame();
		// The current cursor is saved so that finally can restore it after any outcome.
		Cursor baseCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			process3(files);
		}
		catch (OutOfMemoryError e) {
			// On out-of-memory a collection is requested before the warning is reported and shown.
			// The return still runs finally, so the cursor and the closing reports are restored.
			System.gc();
			final String sorryMessage = "メモリ不足で処理を中断しました";
			landReport.report(Reportable.WARNING,
					sorryMessage);
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog(sorryMessage);
			return;
		}
		catch (Exception e) {
			// Other exceptions are only printed; the user sees the normal closing messages from
			// finally.
			e.printStackTrace();
			return;
		}
		finally {
			landFrame.setCursor(baseCursor);

			stopwatch.report(landReport);
			landReport.report(Reportable.REPORT,
					menuName + "終了");

			landReport.report(Reportable.SEPARATOR,
					stopwatch.getMemoryInformation(true));
			landStatusBar.message(menuName + "終了");
			appMediator.showReportLastRow();
		}
	}

	/**
	 * DMリード処理開始の下請け処理。
	 * @param files DMロード対象のファイル群
	 */
	private void process3(File[] files) {
		// The reported count is the growth of the mediator list across the loop, so a file that
		// adds no mediator is not counted.
		int mediatorSize1 = appMediator.getDmMediatorList().size();
		int size = files.length;
		for (int i = 0; i < size; ++i) {
			DMReadAction.readProcess2(files[i], 2,
					menuName, "", null, null, null, false, false, null, null,
					appMediator);
		}
		appMediator.draw2D();
		int mediatorSize2 = appMediator.getDmMediatorList().size();
		appMediator.getLandReport().report(Reportable.REPORT,
				(mediatorSize2 - mediatorSize1) + "個のDMデータファイルをリードしました");
		return;
	}

	/**
	 * 引数のファイルは、既に読み込み済みか判定する。
	 * @param file DMファイル
	 * @return 既に読み込み済みの場合true、以外false
	 */
	private boolean isDoneRead(File file) {
		// Only the bare file name is compared, and it is compared case-sensitively. A loaded file
		// of the same name from another folder therefore counts as already read.
		String fname = file.getName();

		ArrayList<DMMediator> dmMediatorList = appMediator.getDmMediatorList();
		int dmMediatorListSize = dmMediatorList.size();
		for (int i = 0; i < dmMediatorListSize; ++i) {
			DMMediator dmMediator = dmMediatorList.get(i);
			String dmName = dmMediator.getDmData().getFileName();
			if (dmName.compareTo(fname) == 0) return true;	// 既に読み込み済み
		}
		return false;
	}
}
