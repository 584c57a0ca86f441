/*
 * Modal Swing dialog that collects the conversion settings: file or folder input mode, the input
 * TIFF path and the LAS output path. updateIni loads settings into the controls or saves them back
 * through DialogInit, using the default settings file or a chosen one. The constructor loads them
 * right after jbInit builds the layout. OK validates the input path, saves the settings, sets isOK
 * and disposes; Cancel only clears isOK. After the dialog closes, the owning action reads the
 * choices through isFileOrFolderFile, getOpenTif and getSaveLas.
 */
package ixdefen.main.tif;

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
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

class TIFFElevToLas0Dialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private AppMediator appMediator;
    /** OKボタンの有効 */
    private boolean isOK;
	private String menuName;
    private String classNameAction;

    /** 入力TIFFファイル、フォルダ */
    private final JTextField jTextFieldOpenTif = new JTextField();
    private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenTif = new JPanel();
	private final JButton jButtonOpenTif = new JButton();
	private final BorderLayout bl_jPanelOpenTif = new BorderLayout();
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelSaveLas = new JPanel();
	private final JTextField jTextFieldSaveLas = new JTextField();
	private final JButton jButtonSaveLas = new JButton();


    /**
     * コンストラクタ
     */
    TIFFElevToLas0Dialog(String menuName, String classNameAction, File retFile, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応" );
		this.menuName = menuName;
        this.classNameAction = classNameAction;
		this.appMediator = appMediator;
	    // A layout exception is only printed; construction goes on and still loads the settings.
	    try {
            jbInit();
	    }
	    catch(Exception e) {
	        e.printStackTrace();
	    }
	    // A null retFile reads the default settings, otherwise the given file is read, as batch
	    // runs do.
	    updateIni(true, retFile);
    }

    private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Modal, so setVisible blocks its caller until dispose.
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		
		jTextFieldOpenTif.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenTif.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIFF(標高) .tif (入力ファイル、フォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenTif.setLayout(bl_jPanelOpenTif);
		jButtonOpenTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The current radio choice is passed so the chooser matches file or folder mode,
				// together with the text field it works on.
				DialogOpen.selectOpenTif(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTif, 0, appMediator.getLandFrame());
			}
		});
		// Four rows: mode radios, input path, a spacer label, output path.
		jPanelCenter.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// File mode is the default until saved settings override it in updateIni.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jButtonOpenTif.setText("選択...");
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenTif);
		jPanelCenter.add(jLabelSpace0);
		jPanelSaveLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル（出力ファイル、フォルダ）ポイント", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveLas);
		jPanelSaveLas.setLayout(new BorderLayout());
		jTextFieldSaveLas.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jButtonSaveLas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The output chooser also follows the radio choice, so it matches a single LAS
				// file in file mode and a folder in folder mode.
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLas, appMediator.getLandFrame());
				
			}
		});
		jButtonSaveLas.setText("選択...");
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, "Center");
		getContentPane().add(jPanelSouth, "South");
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("TIFFElevToLas0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * iniファイルから更新する
	 * @param isRead			読み込み時はtrue
	 */
	void updateIni(boolean isRead, File retFile) {
	    // 設定ファイル初期化
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) { // ファイルを設定ファイルから読み込む
			if (retFile == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(retFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);
		dialogInit.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", isRead);
		// Saving must follow the four updateIni calls so that the current control values are what
		// gets written.
		if (!isRead) { // 設定ファイルを書き出す
			if (retFile == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(retFile.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
		    updateEnabled();
		}
	}
	/**
	 * 利用可能状態を更新
	 */
	private void updateEnabled() {
	}
	/**
	 * 初期状態
	 */
	void initialize() {
	    updateEnabled();
	    // Reset so a reused dialog does not report the previous run's OK before a button is
	    // pressed.
	    isOK = false;
	}
	/**
	 * OKボタンの有効
	 * @return			OKボタンの有効は、true
	 */
	boolean isOK() {
	    return isOK;
	}
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}

	String getSaveLas() {
		return jTextFieldSaveLas.getText();
	}

	private boolean checkValid() {
		// Only the input path is checked; an empty output path is allowed and reaches the action
		// as an empty string.
		if (SwingUtil.checkString(menuName, "TIFF(標高) .tif (入力ファイル、フォルダ)", jTextFieldOpenTif) == false) return false;
		return true;
	}

	/**
	 * ダイアログの位置を中央に移動
	 * @param landFrame			親フレーム
	 */
	void setLocationToCenter(JFrame landFrame) {
		// ダイアログの位置を中央に移動
	    Dimension controllerSize = this.getSize();
	    Dimension frameSize = landFrame.getSize();
	    Dimension screenSize = this.getToolkit().getScreenSize();
	    Point p = landFrame.getLocation();
	    // Centres over the frame: a frame at (100,50) sized 800x600 with a 400x300 dialog gives
	    // (100+200, 50+150) = (300,200).
	    p.translate((frameSize.width - controllerSize.width)/2,
	                (frameSize.height - controllerSize.height)/2);
	    // Clamps to the screen so the dialog does not start off-screen. The upper bound is applied
	    // before the max with 0, so a dialog wider or taller than the screen lands at 0.
	    p.x =Math.max(0, Math.min(p.x, screenSize.width - this.getSize().width));
	    p.y =Math.max(0, Math.min(p.y, screenSize.height - this.getSize().height));
	    this.setLocation(p.x, p.y);
	}
	private void processButtonOK() {
	    if (!checkValid()) return;
	    // Settings are saved to the default file on every OK, so the next opening restores them.
	    updateIni(false, null);
	    isOK = true;
		dispose();
	}
	private void processButtonCancel() {
	    isOK = false;
		dispose();
	}

	private void processButtonInitSave() {
		// A null result from the chooser does nothing; otherwise the current controls are written
		// to the chosen file.
		File retFile = DialogInit.getFileSave(menuName, this);
		if (retFile != null) {
		    updateIni(false, retFile);
		}
	}

	private void processButtonInitOpen() {
		// Loads the chosen file into the controls, then refreshes their enabled state through
		// updateIni.
		File retFile = DialogInit.getFileOpen(menuName, this);
		if (retFile != null) {
		    updateIni(true, retFile);
		}
	}

}
