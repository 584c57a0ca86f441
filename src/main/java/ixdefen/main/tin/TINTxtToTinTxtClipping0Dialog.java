/*
 * A modal Swing dialog that collects the input and output folders, the map sheet level used to
 * turn a file name into a rectangle, and the clipping option, and persists them through
 * DialogInit. Saved settings are loaded into the components when the dialog is built. They are
 * written back when OK passes validation, so a reused instance shows the last accepted values. The
 * action calls initialize before each showing, and setVisible blocks until the dialog is disposed.
 * Afterwards isOK tells the caller whether OK ended it, and the getters read the components
 * directly.
 */
package ixdefen.main.tin;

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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * Package-private, so only classes in this package can create it.
 */
class TINTxtToTinTxtClipping0Dialog extends JDialog {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Set true only after OK passes checkValid; initialize and Cancel both set it false.
	 */
	private boolean isOK;

	/** 基幹モジュールとの連絡者 */
	private AppMediator appMediator;

	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JTextField jTextFieldSaveTxt = new JTextField();

	/**
	 * This is the only member of buttonGroupProcess. Clicking it while it is selected keeps it
	 * selected, so only loaded settings can change its state.
	 */
	private final JRadioButton jRadioButtonProcessClipping = 
    		new JRadioButton("\u30d5\u30a1\u30a4\u30eb\u540d\u304b\u3089\u306e\u56f3\u90ed\u306e\u5916\u5074\u3092\u524a\u9664\u3059\u308b");
	
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JPanel jPanelOpenTxt = new JPanel();
	private final JButton jButtonSelectOpenTxt = new JButton();
	private final BorderLayout borderLayout2 = new BorderLayout();
	private final JButton jButtonSelectSaveTxt = new JButton();
	private final JPanel jPanelSaveTxt = new JPanel();
	private final BorderLayout borderLayout5 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelProcess = new JPanel();
	private final JButton jButtonHelp = new JButton("\u30d8\u30eb\u30d7");
	
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JPanel jPanelMapLevel = new JPanel();
	/**
	 * Grouped with jRadioButtonMapLevel002500Four. Whether that partner is selected decides which
	 * SheetUtil method the action calls.
	 */
	private final JRadioButton jRedioButtonMapLevelNormal = new JRadioButton("250, 500, 1000, 2500, 5000"); 

	private final JRadioButton jRadioButtonMapLevel002500Four = new JRadioButton("2500\u306e4\u5206\u5272");
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JLabel jLabelSpace0 = new JLabel("");

    /**
     * コンストラクタ
     * @param title String ダイアログのタイトル
     * @param appMediator AppMediator 基幹モジュールとの連絡者
     */
	TINTxtToTinTxtClipping0Dialog(String title, AppMediator appMediator) {
		super();

		this.setTitle(title);
		this.appMediator = appMediator;
        try {
            // The components are laid out before the settings are read, so updateIni can write
            // values into them. If building fails, the exception is only printed and the settings
            // are still applied.
            jbInit();
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Loads the default settings file once. Because the action reuses this instance, later
        // showings start from these values or from the last accepted ones.
        updateIni(true, null);
	}

	private void jbInit() throws Exception {
		this.getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
        jButtonCancel.setText("\u30ad\u30e3\u30f3\u30bb\u30eb");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Closing from the window frame disposes the dialog without touching isOK, so the action
		// reads it as a cancel.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Modal, so the action's setVisible(true) waits until the dialog is disposed.
		this.setModal(true);
        jButtonInitSave.setText("\u8a2d\u5b9a\u3092\u4fdd\u5b58");
		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
        jButtonInitOpen.setText("\u8a2d\u5b9a\u3092\u958b\u304f");
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonSelectOpenTxt.setText("\u9078\u629e...");
		jButtonSelectOpenTxt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelCenter.setLayout(new BorderLayout(0, 0));
        jPanelOpenTxt.setBorder(new TitledBorder(null, "TIN(.txt)\u30d5\u30a1\u30a4\u30eb\u30d5\u30a9\u30eb\u30c0(\u5165\u529b)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenTxt.setLayout(borderLayout2);
		jTextFieldOpenTxt.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonSelectOpenTxt, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenTxt, BorderLayout.NORTH);

// 処理の領域
		jPanelCenter.add(jPanelProcess, BorderLayout.CENTER);
		// Four rows are reserved, but only three components are added (the spacer, the map level
		// panel and the process panel), which leaves the last row empty.
		jPanelProcess.setLayout(new GridLayout(4, 1, 0, 0));

// 空白０
		jPanelProcess.add(jLabelSpace0);
		
// 地図ファイル名から地図の情報を取得する
		jPanelMapLevel.setBorder(new TitledBorder(
		        new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), 
		        "TIN(.txt)\u30d5\u30a1\u30a4\u30eb\u540d\u306e\u56f3\u90ed\u306e\u5730\u56f3\u60c5\u5831\u30ec\u30d9\u30eb", 
		        TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelProcess.add(jPanelMapLevel);
		jPanelMapLevel.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupMapLevel.add(jRedioButtonMapLevelNormal);
		jPanelMapLevel.add(jRedioButtonMapLevelNormal);
// 地図の範囲
		buttonGroupMapLevel.add(jRadioButtonMapLevel002500Four);
		// This is the default for a first run; updateIni in the constructor may override it from
		// saved settings.
		jRadioButtonMapLevel002500Four.setSelected(true);
		jPanelMapLevel.add(jRadioButtonMapLevel002500Four);

// 処理を行う
		JPanel jPanelProcessArea = new JPanel();
		jPanelProcessArea.setBorder(new TitledBorder(
		        new EtchedBorder(EtchedBorder.LOWERED, null, 
		        		null), "\u51e6\u7406", 
	        		TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelProcess.add(jPanelProcessArea);
		jPanelProcessArea.setLayout(new BorderLayout(0, 0));
		buttonGroupProcess.add(jRadioButtonProcessClipping);
		jRadioButtonProcessClipping.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// Selected by default; as the sole member of its group, it cannot be cleared by clicking.
		jRadioButtonProcessClipping.setSelected(true);
		jPanelProcessArea.add(jRadioButtonProcessClipping, BorderLayout.WEST);
		
		jTextFieldSaveTxt.setHorizontalAlignment(JTextField.LEFT);
        jButtonSelectSaveTxt.setText("\u9078\u629e...");
		jButtonSelectSaveTxt.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        DialogSave.selectSaveTxt(false, jTextFieldSaveTxt, 0, appMediator.getLandFrame());
      }
    });
        jPanelSaveTxt.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIN(.txt)\u30d5\u30a1\u30a4\u30eb\u30d5\u30a9\u30eb\u30c0(\u51fa\u529b)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveTxt.setLayout(borderLayout5);
		jPanelSaveTxt.add(jTextFieldSaveTxt, BorderLayout.CENTER);
		jPanelSaveTxt.add(jButtonSelectSaveTxt, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveTxt, BorderLayout.SOUTH);
		
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		
        jButtonHelp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	DialogHelp.processHelp("TINTxtToTinTxtClipping0Dialog");
            }
        });
		jPanelSouth.add(jButtonHelp);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);

	}
		
	/**
	 * 設定の保存か開く
	 * @param isOpen ファイルから読み込むならtrue、保存するならfalseを指定する
	 * @param fileSetup IOを行うファイル(nullの場合は既定のファイル)
     */
	private void updateIni(boolean isOpen, File fileSetup) {
		// The settings store is identified by the dialog title, which the action sets to its menu
		// name.
		DialogInit dialogInit = new DialogInit(getTitle());
		// When opening, the file is read before the updateIni calls below copy the stored values
		// into the components. When saving, the components are copied out first and the file is
		// written afterwards, so this order must be kept.
		if (isOpen) {
			if (fileSetup == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileSetup.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// 各コンポーネントの設定を読み書きする
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isOpen);
		dialogInit.updateIni(jRedioButtonMapLevelNormal, "jRedioButtonMapLevelNormal", isOpen);
		dialogInit.updateIni(jRadioButtonMapLevel002500Four, "jRadioButtonMapLevel002500Four", isOpen);
		// The stored key differs from the field name. The key string, not the field, is what links
		// this button to its saved value, so renaming the field is harmless but changing the key
		// string is not.
		dialogInit.updateIni(jRadioButtonProcessClipping, "jRadioButtonProcessRemoveSteepSlope", isOpen);
		dialogInit.updateIni(jTextFieldSaveTxt, "jTextFieldSaveTxt", isOpen);
		if (!isOpen) {
			if (fileSetup == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(fileSetup.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}
    /** 選択可能なオプションを更新する(現在は何もしない) */
	private void updateEnabled() {
	}
	
	/** 初期化 */
	void initialize() {
		// Resets only the result flag; the field values stay as last set or loaded.
		isOK = false;
	}
	
	/**
	 * 入力されたデータをチェックする
	 */
	private boolean checkValid() {
		// タイトル : TIN(.txt)フォルダ(入力)
		if (!SwingUtil.checkString(getTitle(), 
				"TIN(.txt)\u30d5\u30a1\u30a4\u30eb\u30d5\u30a9\u30eb\u30c0(\u5165\u529b)",  
				jTextFieldOpenTxt)) {
			// Any false result keeps the dialog open, because processButtonOk returns before
			// saving the settings or setting isOK.
			return false;
		}
		// 出力フォルダ
		if (!SwingUtil.checkString(getTitle(),
				"TIN(.txt)\u30d5\u30a1\u30a4\u30eb\u30d5\u30a9\u30eb\u30c0(\u51fa\u529b)",
				jTextFieldSaveTxt)) {
			return false;
		}
		// 入力と出力フォルダが違うかどうかチェック
       	if (jTextFieldOpenTxt.getText().compareTo(jTextFieldSaveTxt.getText()) == 0) {
   	    	// The folders are compared as exact text (compareTo equal to zero), so they must
   	    	// differ character by character. When they are equal, a warning is shown and the
   	    	// dialog stays open.
   	    	JOptionPane.showMessageDialog(this, "\u5165\u529b\u3068\u51fa\u529b\u306eTIN(.txt)\u30d5\u30a9\u30eb\u30c0\u304c\u540c\u3058\u3067\u3059\u3002\u7570\u306a\u308b\u30d5\u30a9\u30eb\u30c0\u3092\u6307\u5b9a\u3057\u3066\u304f\u3060\u3055\u3044",
   	                                      getTitle(),
                                          JOptionPane.WARNING_MESSAGE);
   	    	return false;
       	}
		return true;
	}	

    /**
     * 処理を実行したかどうか判定する
     * @return 処理を実行した場合はtrueを返す
     */
    boolean isOK() {
    	return isOK;
    }
    /** TIN(.txt)入力フォルダを取得する */
    String getOpenTxt() {
    	// Returned as typed; the action checks for empty text, existence and whether the path is a
    	// folder itself.
    	return jTextFieldOpenTxt.getText();
    }
    
	/** 地図レベルNormal(250/500/1000/2500/5000)かどうか判定する */
	boolean isMapLevelNormal() {
		return jRedioButtonMapLevelNormal.isSelected();
	}
    
    /** 地図レベルが2500の4分割かどうか判定する */
    boolean isMapLevel002500Four() {
    	return jRadioButtonMapLevel002500Four.isSelected();
    }
    
    /** フォルダのファイル名から図郭の外側を削除するかどうか取得する */
    boolean isProcessRemoveSteepSlope() {
    	// Returns the selection state of the clipping radio button; the action only writes this
    	// value to its report.
    	return jRadioButtonProcessClipping.isSelected();
    }
    
    /** TIN(.txt)出力フォルダを取得する */
    String getSaveTxt() {
    	// Returned as typed; the action does its own checks for empty text and for the folder.
    	return jTextFieldSaveTxt.getText();
    }
    
    /** ダイアログの位置を設定する */
	void setLocationToCenter(JFrame parent) {
		// ダイアログとフレームの大きさを取得する
		Dimension dialogSize = this.getSize();
		// The action calls this after pack, so getSize already holds the laid-out dialog size.
		Dimension frameSize = parent.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		// フレームの中心に合わせる
		Point loc = parent.getLocation();
		// Example: a frame at (100, 50) sized 800x600 and a dialog of 400x300 gives (100 + 200, 50
		// + 150) = (300, 200).
		loc.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		// 画面内に収める
		loc.x = Math.max(0, Math.min(loc.x, screenSize.width - this.getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, screenSize.height - this.getSize().height));
		// ダイアログの場所を設定する
		this.setLocation(loc.x, loc.y);
	}
	
	private void processButtonOk() {
		// On a validation failure the dialog stays visible and isOK is unchanged.
		if (!checkValid()) {
			return;
		}
		// 設定の保存
		updateIni(false, null);
		isOK = true;
		// dispose ends the modal wait in the action's processDialog, which then reads isOK.
		this.dispose();
	}
	
	private void processButtonCancel() {
		// Disposes without saving, so any edits made in the fields remain only in this reused
		// instance.
		isOK = false;
		this.dispose();
	}
	
	private void processButtonInitSave() {
		// When no file is returned, nothing is written.
		File fileSave = DialogInit.getFileSave(getTitle(), this);
		if (fileSave != null) {
			updateIni(false, fileSave);
		}
	}

	private void processButtonInitOpen() {
		// Loading from a chosen file replaces the current field values while the dialog stays
		// open. The default file changes only when OK is pressed.
		File fileOpen = DialogInit.getFileOpen(getTitle(), this);
		if (fileOpen != null) {
			updateIni(true, fileOpen);
		}
	}
	
}
