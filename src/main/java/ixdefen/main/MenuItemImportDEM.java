/*
 * Adds an "Import dem" item to the given menu and loads a chosen DEM file into the trunk scene.
 * The item's file chooser is created once, restricted to .dem files and directories, and reused on
 * every click, so it keeps its last directory. On approval the absolute path and the mediator's
 * trunk scene go to DEMLoadManager.loadFile.
 */
package ixdefen.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.filechooser.FileFilter;

import ixdefen.util.Chk;

/**
 * DEM読み込みメニューアイテム
 *
 */
public class MenuItemImportDEM {
	private AppMediator appMediator;
	protected JMenu menu;
	
	/**
	 * コンストラクタ。
	 * @param menu 追加先のメニュー
	 */
	public MenuItemImportDEM(AppMediator appMediator, JMenu menu) {
		this.appMediator = appMediator;
		this.menu = menu;
		menu.add(createOpenItem());
	} // コンストラクタ

	/** 読み込みメニュー */
	protected JMenuItem createOpenItem() {
		JMenuItem openItem = new JMenuItem("Import dem");
		// ファイルを選択するためのファイルチューザ
		final JFileChooser fc = new JFileChooser();
		// The starting directory is applied only once, when the chooser is built, not on each
		// click.
		appMediator.updateCurrentDirectory(fc, 0);
		fc.setFileFilter(new DEMFileFilter());
		openItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int returnVal = fc.showOpenDialog(menu);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File file = fc.getSelectedFile();
					if (file != null) {
						System.out.println("Opening: " + file.getAbsolutePath() + ".");
						DEMLoadManager.loadFile(file.getAbsolutePath(),
								appMediator.getTrunkScene());
					}
				} else {
					// Any result other than approval, including an error, is logged as a cancel.
					Chk.wrt("Open command cancelled by user.");
				}				
			}
		});
		return openItem;
	}	// メニューアイテム作成
	
	/**
	 * file choserのファイルフィルターの実装
	 */
	class DEMFileFilter extends FileFilter {
	    static final String demExtension = "dem";

		@Override
		public boolean accept(File f) {
        	// Directories pass the filter so the user can navigate into them.
        	if (f.isDirectory()) {
        		return true;
        	}
            
            String fileName = f.getName();
            int index = fileName.lastIndexOf('.');
            // index > 0 rejects names such as ".dem", and the upper bound rejects a trailing dot.
            // For example, "map.DEM" gives index 3 and the lower-cased extension "dem", so it is
            // accepted.
            if (index > 0 && index < fileName.length() - 1) {
            	String extension = fileName.substring(index+1).toLowerCase();
            	if (demExtension.equals(extension)) {
                    return true;
            	} else {
            		return false;
            	}
            }
			return false;
		}

		/**
		 * 利用者に説明する文字列
		 */
		public String getDescription() {
			return "*.dem, *.DEM";
		}
	}
}
