/*
 * Provides the modal Swing form for the ZIP extraction command: input as a file or a folder, the
 * input path, whether each archive gets its own child folder, and the output folder.
 * ZIPDecode0Action reads its choices through the package-private getters after it closes. Every
 * control is mirrored to an ini store through DialogInit in updateIni, which works in either
 * direction. The constructor and the open-settings button read settings; OK and the save-settings
 * button write them. OK validates the input field, saves to the default ini, sets isOK and
 * disposes. Cancel disposes without saving.
 */
package ixdefen.main.zip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

class ZIPDecode0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private AppMediator appMediator;
	
	/**
	 * Set true only by processButtonOk after validation and saving; initialize clears it before
	 * each showing so a previous OK does not carry over.
	 */
	private boolean isOK;


	/**
	 * メニュー名 　--- の左側
	 */
	private String menuName;

	/**
	 * 各コマンド名 
	 */
	private String classNameAction;
	
    // ZIPファイル（入力）
    
    private final JTextField jTextFieldOpenKmz = new JTextField();
    private final JTextField jTextFieldSaveAny = new JTextField();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
    private final JButton jButtonOpenKmz = new JButton();
    private final JPanel jPanelOpenKmz = new JPanel();
    private final BorderLayout bl_jPanelOpenKmz = new BorderLayout();

    
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    /**
     * Help is the only button created with its label in the constructor; the others get their text
     * in jbInit.
     */
    private final JButton jButtonHelp = new JButton("ヘルプ");
    private final JLabel jLabelSpace0 = new JLabel("");
	private final JButton jButtonSaveAny = new JButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelSaveFolder = new JPanel();
	private final JRadioButton jRadioButtonSaveFolderFalse = new JRadioButton("作らない");
	private final JRadioButton jRadioButtonSaveFolderTrue = new JRadioButton("作る");
	private final ButtonGroup buttonGroupMethod = new ButtonGroup();



	/**
	 * @param menuName 左のメニュー
	 * @param classNameAction 呼び出し元のクラス名
	 * @param fileIni null - 既定の設定を読む, not null - このiniファイルを読む
	 * @param appMediator AppMediator
	 */
	ZIPDecode0Dialog(
			String menuName, 
			String classNameAction, 
			File fileIni, 
			AppMediator appMediator) {
		
   	 	// The title advertises batch support, matching the action's processDialogForBatch path
   	 	// that loads an ini without showing the dialog.
   	 	this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

		this.menuName = menuName;
		this.classNameAction = classNameAction;
        this.appMediator = appMediator;

        // A layout failure is only printed; the constructor still goes on to load settings into
        // whatever controls exist.
        try {
            this.jbInit();
        } catch (Exception e) { 
            e.printStackTrace();
        }

        // Settings are loaded after jbInit so the saved values override the default radio
        // selections made there.
        this.updateIni(true, fileIni);
	}

    /**
     * GUIコンポーネントの設定と幾何的配置 
     * @throws Exception
     */
    private void jbInit() throws Exception {
        this.getContentPane().setLayout(this.borderLayout1);

        jButtonOk.setText("OK");
        jButtonOk.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processButtonOk();
            }
        });

        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	processButtonCancel();
            }
        });
        // Closing the window disposes it without touching isOK, so the caller sees it as a cancel.
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      // Modality is what makes setVisible(true) in the action block until the user finishes.
      this.setModal(true);
        
        
        
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	processButtonInitSave();
            }
        });

        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	processButtonInitOpen();
            }
        });
        
        jTextFieldOpenKmz.setHorizontalAlignment(SwingConstants.LEFT);
        
        jButtonOpenKmz.setText("選択...");
        jButtonOpenKmz.addActionListener(new ActionListener() {
    			@Override
    			public void actionPerformed(ActionEvent e) {
    				
    				// The chooser is told whether to pick a file or a folder from the radio state
    				// at click time, and writes its result into the input text field.
    				boolean fileOrFolderFile = jRadioButtonFileOrFolderFile.isSelected();
    				
    				DialogOpen.selectOpenZip(
    						fileOrFolderFile,
    						jTextFieldOpenKmz, 
    						appMediator.getLandFrame());
    			}
    	});
        
        // Five rows, top to bottom: file/folder choice, input path, a blank spacer label,
        // child-folder choice, and output folder.
        jPanelCenter.setLayout(new GridLayout(5, 1, 0, 0));
        
        jPanelFileOrFolder.setBorder(new TitledBorder(
        		UIManager.getBorder("TitledBorder.border"),
        		"入力のファイル指定あるいはフォルダ指定",
        		TitledBorder.LEADING, 
        		TitledBorder.TOP, 
        		null, 
        		new Color(0, 0, 0)));
        jPanelCenter.add(jPanelFileOrFolder);
        jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
        
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        // Folder input is the default until an ini value overrides it.
        jRadioButtonFileOrFolderFolder.setSelected(true);
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        
        this.jPanelOpenKmz.setBorder(new TitledBorder(
        		UIManager.getBorder("TitledBorder.border"),
        		"ZIPファイル（入力）",
        		TitledBorder.LEADING, 
        		TitledBorder.TOP, 
        		null, 
        		new Color(0, 0, 0)));
        jPanelOpenKmz.setLayout(this.bl_jPanelOpenKmz);
        jPanelOpenKmz.add(jTextFieldOpenKmz, BorderLayout.CENTER);
        jPanelOpenKmz.add(jButtonOpenKmz, BorderLayout.EAST);
        jPanelCenter.add(jPanelOpenKmz);
        
        
        jPanelCenter.add(jLabelSpace0);
        
        jPanelSaveFolder.setBorder(new TitledBorder(
        		UIManager.getBorder("TitledBorder.border"),
        		"出力フォルダの子フォルダ",
        		TitledBorder.LEADING, 
        		TitledBorder.TOP, 
        		null, 
        		new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveFolder);
        jPanelSaveFolder.setLayout(new GridLayout(0, 2, 0, 0));
        
        buttonGroupMethod.add(jRadioButtonSaveFolderFalse);
        // Default is to extract directly into the output folder, without per-archive child
        // folders.
        jRadioButtonSaveFolderFalse.setSelected(true);
        jPanelSaveFolder.add(jRadioButtonSaveFolderFalse);
        buttonGroupMethod.add(jRadioButtonSaveFolderTrue);
        jPanelSaveFolder.add(jRadioButtonSaveFolderTrue);
        
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(panel);
        panel.setLayout(new BorderLayout(0, 0));
        
        jTextFieldSaveAny.setHorizontalAlignment(SwingConstants.LEFT);
        panel.add(jTextFieldSaveAny, BorderLayout.CENTER);
        jButtonSaveAny.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

    			// The false argument is passed through to DialogSave.selectSaveAny, which puts the
    			// chosen output path into the text field.
    			DialogSave.selectSaveAny(
    					false,
    					jTextFieldSaveAny, 
    					appMediator.getLandFrame());
            }
        });

        jButtonSaveAny.setText("選択...");
        panel.add(jButtonSaveAny, BorderLayout.EAST);
        
        jPanelSouth.add(jButtonOk, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	DialogHelp.processHelp("ZIPDecode0Dialog");
            }
        });
        
        jPanelSouth.add(jButtonHelp);
        this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
    }


    /**
     * called by <br>
     * ZIPDecode0Dialog(...)
     * ZIPDecode0Dialog::processButtonOk
     * ZIPDecode0Dialog::processButtonInitOpen
     * ZIPDecode0Dialog::processButtonInitSave
     * ZIPDecode0Action::processDialogForBatch
     * @param readIni true - DialogInit::readFileを呼ぶ, false - DialogInit::saveFileを呼ぶ
     * @param fileIni null - DialogInit::readFile(), not null - DialogInit::readFile(fileIni)
     */
    void updateIni(boolean readIni, File fileIni) {

    	// A fresh DialogInit is made per call, keyed by menu name and action class name, so each
    	// command keeps its own settings.
    	DialogInit dialogInit = new DialogInit(this.menuName, this.classNameAction);

    	// Reading happens before the per-control calls so they copy loaded values into the
    	// controls; when saving, the same calls copy control values out first.
    	if (readIni) {
    		if (fileIni == null) {
    			dialogInit.readFile();
    		} else {
    			dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
    		}    		
    	}

    	// Both radio buttons of each group are stored under separate keys, so the restored pair
    	// reproduces the group's selection.
    	dialogInit.updateIni(this.jRadioButtonFileOrFolderFile, 
    			"jRadioButtonFileOrFolderFile", readIni);
    	dialogInit.updateIni(this.jRadioButtonFileOrFolderFolder, 
    			"jRadioButtonFileOrFolderFolder", readIni);

    	dialogInit.updateIni(this.jTextFieldOpenKmz, "jTextFieldOpenKmz", readIni);

        dialogInit.updateIni(this.jRadioButtonSaveFolderFalse, "jRadioButtonSaveFolderFalse", readIni);
        dialogInit.updateIni(this.jRadioButtonSaveFolderTrue, "jRadioButtonSaveFolderTrue", readIni);

    	dialogInit.updateIni(this.jTextFieldSaveAny, "jTextFieldSaveAny", readIni);

    	// Saving comes last, after every control has been copied into the DialogInit.
    	if (! readIni) {
    		if (fileIni == null) {
    			dialogInit.saveFile();
    		} else {
    			dialogInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
    		}

    	} else {
    		
    		// Runs only after a read, so enabled states follow loaded values; it currently does
    		// nothing.
    		this.updateEnabled();
    	}
    }

    
    private void updateEnabled() {
    }
    
    
    void initialize() {
    	
    	// Must be called before each setVisible, as the action does, or a stale true from an
    	// earlier OK would remain.
    	this.isOK = false;
    }
    
    /**
     * 条件を検証する
     * @return true OK false - NG 処理しない
     */
    private boolean checkValid() {

    	// Only the input path must be non-empty here; an empty output folder passes and is
    	// reported later by the action's process03.
    	if (! SwingUtil.checkString(menuName,
    			"KMZファイル入力フォルダ", this.jTextFieldOpenKmz)) {
    		return false;
    	}

    	return true;
    }

    
    boolean isOK() {
    	return this.isOK;
    }

	boolean isFileOrFolderFile() {
		
    	return this.jRadioButtonFileOrFolderFile.isSelected();
	}
    
    String getOpenZip() {
    	
    	return this.jTextFieldOpenKmz.getText();
    }
    
    boolean isSaveFolderFalse() {
    	
    	return this.jRadioButtonSaveFolderFalse.isSelected();
    }
    
    boolean isSaveFolderTrue() {
    	
    	return this.jRadioButtonSaveFolderTrue.isSelected();
    }
    
    String getSaveAny() {
    	
    	return this.jTextFieldSaveAny.getText();
    }
    

    
    /**
     * 設置を決める
     */
    void setLocationToCenter(JFrame frame) {

        // Uses the dialog's current size, so it must be packed first.
        Dimension d = this.getSize();
        Dimension d2 = frame.getSize();
        Dimension screenSize = this.getToolkit().getScreenSize();
        Point p = frame.getLocation();

        // 親ウィンドウの中心に子ウィンドウを配置
        p.translate((d2.width  - d.width ) / 2,
        		(d2.height - d.height) / 2);

        // 画面外にはみ出さないようにする
        p.x = Math.max(0, Math.min(p.x, screenSize.width  - this.getSize().width));
        // Clamping keeps the top-left on screen: a frame at (100,100) sized 800x600 with a 400x300
        // dialog gives (300,250), which is then limited to between 0 and the screen size minus the
        // dialog size.
        p.y = Math.max(0, Math.min(p.y, screenSize.height - this.getSize().height));

        // 子ウィンドウの位置を設定
        this.setLocation(p.x, p.y);
    }

    
    private void processButtonOk() {

    	// 条件を検証する
    	if (! this.checkValid()) {
    		return;
    	}

    	// Settings are saved to the default ini only on a valid OK, so the next session reopens
    	// with these values.
    	this.updateIni(false, null);

    	// isOK is set before dispose because the caller reads it right after the blocking
    	// setVisible returns.
    	this.isOK = true;
    	this.dispose();
    }
    
    private void processButtonCancel() {
    	
    	this.isOK = false;
    	// Cancel saves nothing, so any edits made in this session are lost.
    	this.dispose();
    }

    
    /**
     * ファイルを選択させる ＆ DialogInit::saveFile(...)
     * 
     */
    private void processButtonInitSave() {

    	// A null result means the user left the chooser without picking a file, and nothing is
    	// written.
    	File file = DialogInit.getFileSave(menuName, this);
    	if (file != null) {

    		this.updateIni(false, file);
    	}

    }

    
    /**
     * ファイルを選択させる ＆ DialogInit::readFile(...)
     * 
     */
    private void processButtonInitOpen() {
    	
    	File file = DialogInit.getFileOpen(menuName, this);
    	if (file != null) {

        	// Reading an ini replaces the current field values and then runs updateEnabled.
        	this.updateIni(true, file);
    	}
    }
   
}
