/*
 * Copies every file whose name contains any of the dialog's key strings, case-insensitively, from
 * a source folder tree into a destination folder, rebuilding the subfolder structure and
 * optionally renaming subfolders. processDialog must run first, because process01 reads the dialog
 * it creates; then process00 calls process01, which validates both folders, process10 prepares and
 * reports the keys, process11 walks the tree recursively, and process12 matches and copies each
 * file. Progress and cancellation use the inherited measure fields, which process11 updates and
 * checks on every entry.
 */
package ixdefen.main;

import java.io.File;
import java.util.Arrays;

import ixdefen.geometry.Rect3d;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * ファイルをコピー(ファイル名の文字列指定)
 *
 */
public class CopyFileName0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "ファイルをコピー(ファイル名の文字列指定)";

	/**
	 * Created on the first processDialog and reused afterwards, so values entered in the dialog
	 * persist between runs.
	 */
	private CopyFileName0Dialog	copyFileName0Dialog;
	/**
	 * コンストラクター
	 * @param hasLicense ライセンスがある場合はtrue
	 * @param appMediator アプリメディエータ
	 */
	public CopyFileName0Action(boolean hasLicense, AppMediator appMediator) {
    	super(MENU_NAME, appMediator);
		this.hasLicense = hasLicense;
	}

	/**
	 * アクションダイアログ処理
	 * @return boolean true なら OK ,false なら キャンセル
	 */
	@Override
	public boolean processDialog() {
		LandFrame landFrame	=appMediator.getLandFrame();
		if(copyFileName0Dialog == null) {
			copyFileName0Dialog	= new CopyFileName0Dialog(MENU_NAME, appMediator);

			// The first showing packs the dialog before centering it, since setLocationToCenter
			// uses the packed size; later showings only reset the OK state.
			copyFileName0Dialog.initialize();
			copyFileName0Dialog.pack();
			copyFileName0Dialog.setLocationToCenter(landFrame);
		}else {
			copyFileName0Dialog.initialize();
		}
		copyFileName0Dialog.setVisible(true);

		// isOK is read after setVisible returns, and false means the action is abandoned.
		if(! copyFileName0Dialog.isOK()) {
			return false;
		}
		return true;
	}
	/**
	 * 作図等アクションメイン処理
	 * @param checkInfoBase 対象となるdxff,dxf等
	 * @param checkInfoRef 参照とするdxff,dxf等
	 * @param allowRect3d クリッピング領域(NULLの場合は、全範囲が有効)
	 * @return boolean true:成功 false:失敗
	 */
	@Override
	public boolean process00(CheckInfo checkInfoBase, CheckInfo checkInfoRef, Rect3d allowRect3d) {
		// Returns true even when process01 stopped early with a warning.
		process01(checkInfoBase, checkInfoRef, allowRect3d);
		return true;
	}
	/**
	 * 作図等アクションメイン処理
	 * @param checkInfoBase 対象となるdxff,dxf等
	 * @param checkInfoRef 参照とするdxff,dxf等
	 * @param allowRect3d クリッピング領域(NULLの場合は、全範囲が有効)
	 */
	public void process01(CheckInfo checkInfoBase, CheckInfo checkInfoRef, Rect3d allowRect3d) {
		String stringOpen	= copyFileName0Dialog.getOpenAny();
		if(stringOpen == null || stringOpen.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}
		File folderFrom	= new File(stringOpen);
		if(!folderFrom.exists()) {
			appMediator.showWarningDialog("入力フォルダ[" + stringOpen + "]がありません");
			return;
		}
		if(!folderFrom.isDirectory()) {
			appMediator.showWarningDialog("入力フォルダ[" + stringOpen + "]はフォルダではありません");
			return;
		}
		landReport.report(Reportable.REPORT, "入力フォルダ " + folderFrom.getAbsolutePath());

		// Unlike the source folder, the destination path is not checked for emptiness here; only
		// its existence and folder type are checked.
		String stringSave	= copyFileName0Dialog.getSaveAny();
		File folderToday	= new File(stringSave);
		if(!folderToday.exists()) {
			appMediator.showWarningDialog("出力フォルダ[" + stringSave + "]がありません");
			return;
		}
		if(!folderToday.isDirectory()) {
			appMediator.showWarningDialog("出力フォルダ[" + stringSave + "]はフォルダではありません");
			return;
		}
		landReport.report(Reportable.REPORT, "出力フォルダ " + folderToday.getAbsolutePath());

		consecutiveChecked	= 0;
		consecutiveConfirm	= 0;

		// Only the include-string method is handled; any other state is just logged and nothing is
		// copied.
		if(copyFileName0Dialog.isMethodIncludeString()) {
			process10(folderFrom, folderToday);
		}else {
			ErrorLog.println("CopyFileName0Action::process01 unknown");
		}
	}
	/**
	 * 作図等アクションメイン処理
	 * @param folderFrom
	 * @param folderToday
	 */
	public void process10(File folderFrom, File folderToday) {
		String[] keys	=copyFileName0Dialog.getMethodIncludeString();
		if(keys	== null) return;
		// Sorts the array returned by the dialog in place, so the report lists the keys
		// alphabetically.
		Arrays.sort(keys);

		landReport.report(Reportable.REPORT, "ファイル名に含まれる文字列...");
		for(int ii = 0; ii < keys.length; ii++){
			landReport.report(Reportable.REPORT, " 「" + keys[ii] + "」");
		}
		if(copyFileName0Dialog.isChangeFolderName()) {
			String srcStr	= copyFileName0Dialog.getChangeFolderNameSrc();
			String dstStr	= copyFileName0Dialog.getChangeFolderNameDst();
			landReport.report(Reportable.REPORT, "フォルダ名を変更　「" + srcStr + "」 -> 「" + dstStr + "」");
		}

		appMediator.showReportLastRow();

		// The keys are lowercased once here because process12 lowercases each file name, so "ABC"
		// matches "xAbc.dxf".
		for(int ii = 0; ii < keys.length; ii++){
			keys[ii]	= keys[ii].toLowerCase();
		}

		consecutiveChecked	= 0;
		consecutiveConfirm	= 0;
		int countFile	= process11(folderFrom, keys, folderToday);
		landReport.report(Reportable.REPORT, "コピーしたファイル数 = " + countFile);
	}
	/**
	 * 作図等アクションメイン処理
	 * @param folderFrom
	 * @param keys
	 * @param folderToday
	 * @return コピーしたファイル数
	 */
	public int process11(File folderFrom, String[] keys, File folderToday) {
		int countFile	= 0;

	    // A null result, for example on a read error, and an empty folder both yield 0 without
	    // touching the destination.
	    File[] files = folderFrom.listFiles();
	    if(files == null || files.length == 0) return countFile;
	    measureString0	= "コピー元 " + folderFrom.getAbsolutePath();
	    measureString1	= "コピー先 " + folderToday.getAbsolutePath();
	    for(int ii = 0; ii < files.length; ii++) {
	        if(files[ii].isFile()) {
	        	// The total counts every entry, folders included, and the progress fields are
	        	// updated only for files.
	        	measureCountAll		= files.length;
		        measureCountCurrent	= ii;
		    	boolean isCmd	=process12(files[ii], keys, folderToday);
		    	if(isCmd) {
			    	countFile++;
		    	}
		    }else
	        if(files[ii].isDirectory()) {
	        	// The destination subfolder is not created here; process12 creates it only when a
	        	// matching file is found, so branches without matches leave no empty folders.
	        	String subFolderToday	= changeFolderName(files[ii].getName());
	        	File	nextFolderToday	= new File(folderToday, subFolderToday);
	        	int subCountFile	= process11(files[ii], keys, nextFolderToday);
		    	countFile	+= subCountFile;
	        }

	        // Checked after every entry; a cancelled sub-call returns its partial count, and each
	        // enclosing loop then sees the same flag and stops.
	        if(measureCanceled == true) {
	        	break;
	        }
	    }
    	return countFile;
	}
	/**
	 * ファイル名にキー文字列を含む場合、コピー先フォルダへコピーする
	 * @param fileFrom
	 * @param keys
	 * @param folderToday
	 * @return コピーした場合true
	 */
	private boolean process12(File fileFrom, String[] keys, File folderToday) {
		String fName	= fileFrom.getName().toLowerCase();
		boolean isKey	= false;
	    for(int ii = 0; ii < keys.length; ii++) {
			// One matching key is enough; for example, with keys {"abc","xy"} the name
			// "Report_XY.dxf" becomes "report_xy.dxf" and matches "xy".
			if(fName.indexOf(keys[ii]) >= 0) {
				isKey	= true;
				break;
			}
		}
		if(isKey == false) {
			return false;
		}
		if(!folderToday.exists()) {
			// mkdirs also creates missing parent folders; if it fails, the file is skipped with a
			// warning and is not counted.
			if(!folderToday.mkdirs()) {
				landReport.report(Reportable.WARNING, "フォルダ「" + folderToday + "」が作成できません");
				return false;
			}
		}
		// The copy keeps the original file name in its original case, not the lowercased one used
		// for matching.
		File	fileToday	= new File(folderToday, fileFrom.getName());

		// Any nonzero result from the copy command is treated as a failure, and that file is not
		// counted.
		int number	= Util.copyFileCmd(fileFrom, fileToday);
		if(number != 0) {
			landReport.report(Reportable.WARNING, "ファイル名「" + fileFrom.getAbsolutePath() + "」のコピーに失敗しました");
			return false;
		}

		landReport.report(Reportable.SEPARATOR, null);
		landReport.report(Reportable.REPORT, "コピー元 " + fileFrom.getAbsolutePath());
		landReport.report(Reportable.REPORT, "コピー先 " + fileToday.getAbsolutePath());
		return true;
	}
	/**
	 * フォルダの中にさらにフォルダがある場合、フォルダ名を変更する
	 * @param folderNameFrom
	 * @return
	 */
	private String changeFolderName(String folderNameFrom) {
		// A name is returned unchanged unless renaming is on, the source string is non-empty and
		// occurs in the name, and the destination string is non-empty.
		if(!copyFileName0Dialog.isChangeFolderName()) {
			return folderNameFrom;
		}
		String srcStr	= copyFileName0Dialog.getChangeFolderNameSrc();
		if(srcStr == null || srcStr.length() == 0) {
			return folderNameFrom;
		}
		if(folderNameFrom.indexOf(srcStr) < 0) {
			return folderNameFrom;
		}
		String dstStr	= copyFileName0Dialog.getChangeFolderNameDst();
		if(dstStr == null || dstStr.length() == 0) {
			return folderNameFrom;
		}
		// Every occurrence is replaced, and only in this one folder level; for example,
		// "old_a_old" with "old"->"new" becomes "new_a_new".
		String folderNameTo	= folderNameFrom.replace(srcStr, dstStr);
		Chk.wrt("CopyFileName0Action::changeFolderName change [" + folderNameFrom + "]->[" + folderNameTo + "]");
		return folderNameTo;
	}
}
