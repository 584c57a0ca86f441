/*
 * Adds an "Import obj" item to the given menu that loads a Wavefront OBJ file into the trunk
 * scene. A single file chooser, filtered to .obj files and directories, is built with the item and
 * shared by every click, so it remembers where the user last browsed. After approval,
 * OBJLoadManager.loadFile receives the absolute path and the mediator's trunk scene.
 */
package ixdefen.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.filechooser.FileFilter;

/**
 * Object Wavefront (obj)形式読み込みメニューアイテム
 */
public class MenuItemImportOBJ {
	private AppMediator appMediator;
	protected JMenu menu;
	
	/**
	 * コンストラクタ。
	 * @param menu 追加先のメニュー
	 */
	public MenuItemImportOBJ(AppMediator appMediator, JMenu menu) {
		this.appMediator = appMediator;
		this.menu = menu;
		menu.add(createOpenItem());
	} // コンストラクタ

	/** 読み込みメニュー */
	protected JMenuItem createOpenItem() {
		JMenuItem openItem = new JMenuItem("Import obj");
		// ファイルを選択するためのファイルチューザ
		final JFileChooser fc = new JFileChooser();
		// The mediator sets the initial directory once, when the chooser is created.
		appMediator.updateCurrentDirectory(fc, 0);
		fc.setFileFilter(new OBJFileFilter());
		openItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int returnVal = fc.showOpenDialog(menu);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File file = fc.getSelectedFile();
					if (file != null) {
						System.out.println("Opening: " + file.getAbsolutePath() + ".");
						OBJLoadManager.loadFile(file.getAbsolutePath(),
								appMediator.getTrunkScene());
					}
				} else {
					// Reached for any non-approve return, not only an explicit cancel.
					System.out.println("Import obj command cancelled by user.");
				}				
			}
		});
		return openItem;
	}	// メニューアイテム作成
	
	/**
	 * file choserのファイルフィルターの実装
	 */
	class OBJFileFilter extends FileFilter {
	    static final String objExtension = "obj";

		@Override
		public boolean accept(File f) {
        	// Accepting directories keeps folders visible for navigation.
        	if (f.isDirectory()) {
        		return true;
        	}
            
            String fileName = f.getName();
            int index = fileName.lastIndexOf('.');
            // The check requires at least one character before the last dot and at least one after
            // it. For example, "model.OBJ" yields "obj" and passes, while ".obj" (index 0) and
            // "model." are rejected.
            if (index > 0 && index < fileName.length() - 1) {
            	String extension = fileName.substring(index+1).toLowerCase();
            	if (objExtension.equals(extension)) {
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
			return "*.obj, *.OBJ";
		}
	}
}
