/*
 * Runs the "open DM for the sheets in a rectangle" command within the WelraTroAction framework.
 * The dialog supplies a folder, a map level, a reference point and a rectangle size. processDialog
 * shows the dialog, while processDialogForBatch only builds it. Either must run before process00,
 * because process02 reads every parameter from the dialog. process00 passes through process01 to
 * process02, which builds a square around the point, turns it into sheet names with
 * SheetUtil.calcSheetRect and picks the matching unread .kih/.dm files. process03 then reads them
 * one by one on the calling thread, stopping early if measureCanceled is set.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 「開く DM(矩形範囲の図郭)」を実行するクラス。
 */
public
class DMReadSheetAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * メニュー名 「開く DM(矩形範囲の図郭)」
	 */
	static final public String MENU_NAME_0 = "開く DM(矩形範囲の図郭)";

	/**
	 * メニュー名 「開く DM(矩形範囲の図郭) 1」
	 */
	static final public String MENU_NAME_1 = "開く DM(矩形範囲の図郭) 1";

	/**
	 * メニュー名 「開く DM(矩形範囲の図郭) 2」
	 */
	static final public String MENU_NAME_2 = "開く DM(矩形範囲の図郭) 2";

	/**
	 * メニュー名 「開く DM(矩形範囲の図郭) 3」
	 */
	static final public String MENU_NAME_3 = "開く DM(矩形範囲の図郭) 3";

	/**
	 * Null until createDialog runs, and process02 dereferences it without a check.
	 */
	private DMReadSheetDialog dmReadSheetDialog;

	/**
	 * コンストラクタ。
	 * @param menuName_ メニューの名称表示
	 * @param appMediator_ アプリケーションのMediator
	 */
	public DMReadSheetAction(String menuName_, AppMediator appMediator_) {
		// menuName, appMediator, landReport and measureCanceled used in this class are fields
		// inherited from WelraTroAction.
		super(menuName_, appMediator_);
	}

	/**
	 * 本コマンドのライセンスチェック（処理なし）。
	 */
	private void processCheckLicense() {
	}

	/**
	 * メニュー単位のダイアログ処理。
	 * @return 入力キャンセルの場合false、以外true
	 */
	@Override
	public boolean processDialog() {
		// No input file is passed in interactive use; the dialog is shown modally and its OK state
		// decides whether processing continues.
		createDialog(null);
		dmReadSheetDialog.setVisible(true);
		if (! dmReadSheetDialog.isOK()) return false;
		return true;
	}

	/**
	 * メニュー単位のバッチ処理用ダイアログ処理。
	 * ダイアログは表示しない。
	 * @param checkInputFile ダイアログに渡すファイル
	 * @param reportable メッセージ出力オブジェクト（未使用）
	 */
	public void processDialogForBatch(File checkInputFile, Reportable reportable) {
		processCheckLicense();
		createDialog(checkInputFile);
	}

	/**
	 * ダイアログを生成または初期化する。
	 * @param checkInputFile ダイアログに渡すファイル
	 */
	private void createDialog(File checkInputFile) {
		// The language code depends on the menu name: 781–783 for MENU_NAME_1–3, and 780 for
		// MENU_NAME_0 or any other name.
		int languageCode = 780;
		if (menuName.compareTo(MENU_NAME_1) == 0) languageCode = 781;
		if (menuName.compareTo(MENU_NAME_2) == 0) languageCode = 782;
		if (menuName.compareTo(MENU_NAME_3) == 0) languageCode = 783;

		LandFrame landFrame = appMediator.getLandFrame();
		// checkInputFile and languageCode reach the dialog only when it is built; later calls just
		// re-initialize the existing dialog.
		if (dmReadSheetDialog == null) {
			String className = Util.getClassName();
			dmReadSheetDialog = new DMReadSheetDialog(
					menuName, className, checkInputFile, languageCode, appMediator);
			dmReadSheetDialog.initialize();
			dmReadSheetDialog.pack();	// <- これが必要
			dmReadSheetDialog.setLocationToCenter(landFrame);
		} else {
			dmReadSheetDialog.initialize();
		}
	}
	
	/**
	 * 「WelraTroAction」の対応メソッドの実装。
	 * 指定された矩形範囲の図郭に該当するDMデータファイルを読み込む。
	 * @see ixdefen.main.WelraTroAction#process00(CheckInfo, CheckInfo, Rect3d)
	 */
	@Override
	public boolean process00(CheckInfo checkInput, CheckInfo checkAux, Rect3d rendei) {
		// Returns true in every case, including when process02 stops on a warning.
		process01(checkInput, checkAux, rendei);
		return true;
	}

	/**
	 * DM一括ロード処理の呼び出し。
	 * @param checkInput チェック入力
	 * @param checkAux チェック参照
	 * @param rendei 矩形範囲
	 */
	private void process01(CheckInfo checkInput, CheckInfo checkAux, Rect3d rendei) {
		process02();
	}

	/**
	 * DM一括ロード処理。
	 * ダイアログで指定された基準点と矩形サイズから図郭名を求め、
	 * 指定フォルダ内の未読込のDMデータファイル（.kih, .dm）を読み込む。
	 */
	private void process02() {

		// Problems are written to landReport, not shown in dialogs, except for an empty folder,
		// which gets both.
		String dirDM = dmReadSheetDialog.getOpenDm();
		if (dirDM == null || dirDM.length() == 0) {
			landReport.report(Reportable.WARNING,
					"DMデータファイルのフォルダが指定されていません");
			return;
		}

		File dFolder = new File(dirDM);
		if (! dFolder.exists()) {
			landReport.report(Reportable.WARNING,
				"フォルダ[" + dirDM + "]がありません");
			return;
		}
		if (! dFolder.isDirectory()) {
			landReport.report(Reportable.WARNING,
				"フォルダ[" + dirDM + "]はフォルダではありません");
			return;
		}
		File[] files = dFolder.listFiles();
		if (files == null || files.length == 0) {
			appMediator.showWarningDialog("フォルダ[" +
				dirDM + "]にファイルがありません");
			landReport.report(Reportable.WARNING,
					"フォルダ[" + dirDM + "]にファイルがありません");
			return;
		}
		int scale = dmReadSheetDialog.getMapLevel();
		Point3d center = dmReadSheetDialog.getReferencePoint();
		// The rectangle is a square centred on the reference point. For a point (1000, 2000) and
		// size 500, half is 250, giving x 750–1250 and y 1750–2250.
		double size = dmReadSheetDialog.getRectSize() / 2.0;
		Rect2d r0 = new Rect2d(center.x - size, center.y - size,
							   center.x + size, center.y + size);
		// This flag is passed to calcSheetRect as its third argument, and it is the only setting
		// here that changes with the 2500 map level.
		boolean q4 = dmReadSheetDialog.isMapLevel2500Four();

		ArrayList<String> nameList = new ArrayList<String>(10);
		ArrayList<Rect2d> rectList = new ArrayList<Rect2d>(10);
		int count = SheetUtil.calcSheetRect(0, scale, q4, false,
				r0.minX, r0.minY, r0.maxX, r0.maxY,
				nameList, rectList, landReport);
		Chk.wrt("DMReadSheetAction::actionPerformed count=" + count);
		if (count == 0) {
			ErrorLog.println("DMReadSheetAction::actionPerformed fail nameList " + r0);
			return;
		}
		ArrayList<File> resultList = new ArrayList<File>(nameList.size());

		int suffixf = 0;
		Object[] nameListArray = nameList.toArray();
		// Matching works as in DMReadRectAction: the trailing llen characters of each body name
		// are compared with each sheet name, ignoring case.
		int llen = ((String)nameListArray[0]).length();
		for (int i = 0; i < files.length; ++i) {
			if (! files[i].isFile()) continue;
			String fname = files[i].getName();
			if (! StringUtil.isSameExtension(fname, ".kih") &&
					! StringUtil.isSameExtension(fname, ".dm")) continue;
			String name = StringUtil.getBodyName(fname);
			int len = name.length();
			if (len < llen) continue;
			String suffix = name.substring(len - llen, len);
			for (int j = 0; j < nameListArray.length; ++j) {
				String kname = (String)nameListArray[j];
				if(0 != suffix.compareToIgnoreCase(kname)) continue;	// 大文字・小文字を無視
				++suffixf;
				// Here a file counts as read only when its absolute path equals a loaded file's
				// full name, so a file of the same name in another folder is still loaded.
				if (isDoneRead(files[i])) break;	// 既に読み込み済み
				resultList.add(files[i]);
				break;
			}
		}
		if (suffixf == 0) {
			landReport.report(Reportable.WARNING,
					"指定された範囲に該当するDMデータファイルはありません");
			return;
		}
		int length = resultList.size();
		if (length == 0) {
			landReport.report(Reportable.WARNING,
					"指定された範囲に"
					+ suffixf + "個のDMデータファイルが該当しますが、既に読み込まれています");
			return;
		}

		File[] f = new File[length];
		for (int i = 0; i < length; ++i) {
			f[i] = resultList.get(i);			
		}
		String msg = "以下の" + f.length + "個のDMデータファイルをリードします";
		for (int i = 0; i < f.length; ++i) {
			if ((i % 5) == 0) msg += "\n";
			msg += " " + f[i].getName();
		}

		// DMリード処理開始
		process03(f);
	}

	/**
	 * DMデータファイルを順に読み込む。中断された場合は読み込みを打ち切る。
	 * @param dmFiles DMデータファイルの配列
	 */
	private void process03(File[] dmFiles) {
		int mediatorSize1 = appMediator.getDmMediatorList().size();
		int size = dmFiles.length;
		for (int i = 0; i < size; ++i) {
			DMReadAction.readProcess2(dmFiles[i], 2,
					menuName, "", null, null, null, false, false, null, null,
					appMediator);
			// The flag is checked after each file, so a cancel lets the current file finish. The
			// redraw and the count report below still run.
			if (measureCanceled) break;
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
		// The absolute path is compared, with case, against the stored full name; it matches only
		// when both are written the same way.
		String fname = file.getAbsolutePath();

		ArrayList<DMMediator> dmMediatorList = appMediator.getDmMediatorList();
		int dmMediatorListSize = dmMediatorList.size();
		for (int i = 0; i < dmMediatorListSize; ++i) {
			DMMediator dmMediator = dmMediatorList.get(i);
			String dmName = dmMediator.getDmData().getFullName();
			if (dmName.compareTo(fname) == 0) return true;	// 既に読み込み済み
		}
		return false;
	}
}
