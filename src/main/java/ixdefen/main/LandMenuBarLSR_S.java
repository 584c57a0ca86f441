/*
 * Adds entries to a file menu from a system folder found at the root of a drive. initialize picks
 * the folder name from the application name, and searchFolder scans drive letters for that folder.
 * initLod and initJpg then read its LOD and JPG subfolders and append actions to the same menu.
 * LOD entries are added before photo entries, so they appear above them. If no drive holds the
 * folder, nothing is added.
 */
package ixdefen.main;

import java.io.File;
import java.util.Arrays;

import javax.swing.JMenu;

import ixdefen.main.image.ImageReadPictureTxtAction;
import ixdefen.main.lod.LODReadLodAction;
import ixdefen.util.AppInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * [メニューバーの作成] ドライブ直下のシステムフォルダから LOD と写真のメニュー項目を作成する
**/
public class LandMenuBarLSR_S
{
	private static final String FOLDER_NAME_ROOT_0 = "桜島３Ｄ・写真システム";
	private static final String FOLDER_NAME_ROOT_1 = "航空３Ｄ・写真システム";
	private static String FOLDER_NAME_LOD = "LOD";
	private static String FOLDER_NAME_JPG = "JPG";
	
	/**
	 * [初期化] メニューバーを設定する
	**/
	public static final void initialize(JMenu pMenuFL,AppMediator pAppMediator){
		
		// The first root name is the default; a null or unrecognised application name keeps it,
		// and only an exact match with the second name switches to it.
		String folderName = FOLDER_NAME_ROOT_0;
		String applicationName = AppInfo.getApplicationName();
		if( applicationName != null ){
			if( applicationName.compareTo(FOLDER_NAME_ROOT_0) == 0 ){
				Chk.wrt("LandMenuBarLSR_S::initialize OK applicationName=[" + applicationName + "]");
			}else if(applicationName.compareTo(FOLDER_NAME_ROOT_1) == 0 ){
				Chk.wrt("LandMenuBarLSR_S::initialize OK applicationName=[" + applicationName + "]");
				folderName = FOLDER_NAME_ROOT_1;
			}else{
				ErrorLog.println("LandMenuBarLSR_S::initialize OK applicationName=[" + applicationName + "]");
			}
		}
		
		// ドライブの直下のフォルダを探し、見つからない場合画面に表示して終了する
		File file = searchFolder(folderName);
		if( file == null ){
			System.out.println("フォルダ「" + folderName + "」があるドライブがありません");
			return;
		}
		// LODのデータを見て要素を作成する
		initLod(file,pMenuFL,pAppMediator);
		initJpg(file,pMenuFL,pAppMediator);
	}

	/**
	 * [LOD起動要素の作成] メニューバーを設定する
	**/
	public static final void initLod(File pParentFile,JMenu pMenuFL,AppMediator pAppMediator){
		File lodFolder = new File(pParentFile, FOLDER_NAME_LOD);							// LOD
		if (! lodFolder.exists()) {
			System.out.println("フォルダ「" + lodFolder.getAbsolutePath() + "」がありません");
			return;
		}
		File[] folder = lodFolder.listFiles();
		if (folder == null || folder.length == 0) {
			System.out.println("フォルダ「" + lodFolder.getAbsolutePath() + "」には子フォルダがありません");
			return;
		}
		// Sorting makes the menu order follow the subfolder names, since each subfolder yields its
		// items in turn.
		Arrays.sort(folder);
		for (int i=0; i<folder.length; i++) {															// 子ルート
			if (folder[i].isDirectory()) {
				folder[i].getName();
				File[] folder2 = folder[i].listFiles();
				if( folder2 == null ){
					continue;
				}
				// The break means each subfolder yields at most one item, chosen in unsorted
				// listFiles order. Because indexOf must be greater than zero, "a.0000.lod" matches
				// but a file named just ".0000.lod" does not.
				for(int j=0; j<folder2.length; j++ ){
					if( folder2[j].getName().indexOf(".0000.lod") > 0 ){
						String title = "開く LOD " + folder[i].getName();
						LODReadLodAction lodAction = new LODReadLodAction(folder2[j],title,pAppMediator);
						pMenuFL.add(lodAction);
						break;
					}
				}
			}
		}
		return;
	}

	/**
	 * [JPGファイル起動要素の作成] 
	 * @param pParentFile システムフォルダ
	**/
	public static final void initJpg(File pParentFile,JMenu pMenuFL,AppMediator pAppMediator){
		File jpgFolder = new File(pParentFile, FOLDER_NAME_JPG);						// JPG
		if (! jpgFolder.exists()) {
			System.out.println("フォルダ「" + jpgFolder.getAbsolutePath() + "」がありません");
			return;
		}
		File[] folder = jpgFolder.listFiles();
		if (folder == null || folder.length == 0) {
			System.out.println("フォルダ「" + jpgFolder.getAbsolutePath() + "」には子フォルダがありません");
			return;
		}
		Arrays.sort(folder);
		for (int i=0; i<folder.length; i++) {															// 子ルート
			if (folder[i].isDirectory()) {
				File[] folder2 = folder[i].listFiles();
				if( folder2 == null ){
					continue;
				}
				for(int j=0; j<folder2.length; j++ ){
					// The match is on a substring anywhere past the first character, not on the
					// suffix, so "x.txt.bak" also matches; every matching file in a subfolder adds
					// its own item.
					if( folder2[j].isFile() && (folder2[j].getName().indexOf(".txt") > 0 || folder2[j].getName().indexOf(".csv") > 0)){
						String fileNameBody = StringUtil.getBodyName(folder2[j].getName());
						// The folder name and the getBodyName result are joined with no separator
						// between them.
						String title = "開く 写真 " + folder[i].getName() + fileNameBody;
						ImageReadPictureTxtAction va = new ImageReadPictureTxtAction(folder2[j],title,pAppMediator);
						pMenuFL.add(va);
					}
				}
			}else if( folder[i].isFile() ){
				Chk.wrt("LandMenuBarLSR_S::initJpg file ii=" + i + " filder2=[" + folder[i].getAbsolutePath() + "]");
			}
		}
		return;
	}

	private static File searchFolder(String pFolderName){
		// Drives are tried in letter order and the first one holding the folder wins, so if both C
		// and D have it, C is used.
		String[] dN = {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
		for( int i=0; i<dN.length; i++ ){
			File drive = new File(dN[i] + ":\\");
			if( drive.exists() ){
				File folder = new File(drive,pFolderName);
				if( folder.exists() ){
					return folder;
				}
			}
		}
		return null;
	}
}
