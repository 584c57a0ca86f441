/*
 * Modal Swing dialog that gathers an input DXF file or folder, an output DXF file or folder, and a
 * flag to stretch lines to 1200 m, for a batch menu action. The constructor builds the widgets in
 * jbInit and then loads stored settings through updateIni(true, ...), which overwrites the
 * defaults set during layout. OK runs checkValid, writes the current state back through
 * updateIni(false, null), sets isOK and disposes the dialog. Callers read the outcome through isOK
 * and the getters after the dialog closes, and call initialize before reuse.
 */
package ixdefen.main.dxf;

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
import javax.swing.JCheckBox;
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

/**
 * DXFFromFolderToFolder04[メニュー]
 */
class DXFFromFolderToFolder04Dialog extends JDialog {

    private static final long serialVersionUID = 1L;
    /**
     * Used in the title, as the settings key passed to DialogInit and as the heading of validation
     * messages.
     */
    private String menuName = null;
    private String classNameAction = null;
    private AppMediator appMediator = null;
    /**
     * True only after OK passes checkValid; Cancel and initialize set it back to false.
     */
    private boolean isOK = false;
    private final JTextField jTextFieldOpenDxf = new JTextField();
    private final JTextField jTextFieldSaveDxf = new JTextField();
    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelOpenDxf = new JPanel();
    private final JButton jButtonOpenDxf = new JButton();
    private final BorderLayout bl_jPanelOpenDxf = new BorderLayout();
    private final BorderLayout bl_jPanelSaveDxf = new BorderLayout();
    private final JButton jButtonSaveDxf = new JButton();
    private final JPanel jPanelSaveDxf = new JPanel();
    private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JPanel jPanelFileOrFolder = new JPanel();
    private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
    private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
    private final JButton jButtonHelp = new JButton();
	/**
	 * Selected by default in jbInit; its stored value is loaded and saved under the key
	 * "jCheckBoxSetLength001200meter".
	 */
	private final JCheckBox jCheckBoxSetLength001200meter = new JCheckBox("ラインの長さを1200mに伸ばす\r\n");
	private final JPanel jPanelCenterSouth = new JPanel();
	/**
	 * Empty label that fills the first row of the two-row grid, so the output panel sits in the
	 * second row.
	 */
	private final JLabel jLabelSpace0 = new JLabel("");

    DXFFromFolderToFolder04Dialog(String menuName, String classNameAction,
    		File fileIni, AppMediator appMediator) {
        super();
        this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;
        // A failure while building widgets is only printed, and construction continues, so
        // updateIni still runs on whatever was built.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Loading runs after jbInit so stored values replace the defaults (File mode, checkbox
        // on); a null fileIni reads the default settings file.
        updateIni(true, fileIni);
    }

    private void jbInit() throws Exception {
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                processButtonOK();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                processButtonCancel();
            }
        });
        // Because the dialog is modal, a caller's setVisible(true) blocks until OK or Cancel
        // disposes it, after which isOK and the getters can be queried.
        this.setModal(true);
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                processButtonInitSave();
            }
        });
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                processButtonInitOpen();
            }
        });
        jPanelCenter.setLayout(new BorderLayout(0, 0));
        
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "処理", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(panel);
        GridLayout gridLayout = new GridLayout();
        gridLayout.setColumns(1);
        panel.setLayout(gridLayout);
        jCheckBoxSetLength001200meter.setSelected(true);
        panel.add(jCheckBoxSetLength001200meter);
        
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        
        JPanel panel_1 = new JPanel();
        jPanelCenter.add(panel_1, BorderLayout.NORTH);
        panel_1.setLayout(new GridLayout(3, 0, 0, 0));
        panel_1.add(jPanelFileOrFolder);
        jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
        jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		updateEnabled();
        	}
        });
        jRadioButtonFileOrFolderFile.setSelected(true);
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		updateEnabled();
        	}
        });
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        jTextFieldOpenDxf.setHorizontalAlignment(SwingConstants.LEFT);
        panel_1.add(jPanelOpenDxf);
        jPanelOpenDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXFファイル(入力)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelOpenDxf.setLayout(bl_jPanelOpenDxf);
        jButtonOpenDxf.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The File/Folder choice is read at click time and passed with the input text
                // field to the open helper.
                DialogOpen.selectOpenDxf(jRadioButtonFileOrFolderFile.isSelected(),
                		jTextFieldOpenDxf, 0, appMediator.getLandFrame());
            }
        });
        jButtonOpenDxf.setText("選択...");
        jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
        jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
        
        jPanelCenter.add(jPanelCenterSouth, BorderLayout.SOUTH);
        jPanelCenterSouth.setLayout(new GridLayout(2, 0, 0, 0));
        jPanelCenterSouth.add(jLabelSpace0);
        jTextFieldSaveDxf.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonSaveDxf.setText("選択...");
        jButtonSaveDxf.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Same pattern as the input chooser, using the save helper for the output text
                // field.
                DialogSave.selectSaveDxf(jRadioButtonFileOrFolderFile.isSelected(),
                		jTextFieldSaveDxf, 0, appMediator.getLandFrame());
            }
        });
        jPanelCenterSouth.add(jPanelSaveDxf);
        jPanelSaveDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXFファイル(出力)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelSaveDxf.setLayout(bl_jPanelSaveDxf);
        jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
        jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
        getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
        jButtonHelp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                DialogHelp.processHelp("DXFFromFolderToFolder04Dialog");
            }
        });
        jButtonHelp.setText("ヘルプ");
        jPanelSouth.add(jButtonHelp);
    }

    /**
     * 設定ファイルを読み込み、ダイアログに反映<br>
     * または、ダイアログの状態を設定ファイルに書き込み<br>
     * @param read
     * @param file
     */
    void updateIni(boolean read, File file) {
    	// A fresh DialogInit is created on every call, keyed by menuName and classNameAction, so
    	// reads and writes for this menu go to the same settings.
    	DialogInit dialog = new DialogInit(menuName, classNameAction);
    	// The file is read before the per-widget loop so the loop has values to copy into the
    	// widgets; with no file given, the default location is used.
    	if (read == true) {
    		// ファイル読み込み
        	if (file == null) {
            	dialog.readFile();
        	} else {
            	dialog.readFile(file.getAbsolutePath(), appMediator.getLandReport());
        	}
    	}
    	// 各ダイアログ項目の読み込み/書き込み
    	dialog.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
    	dialog.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
    	dialog.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", read);
    	dialog.updateIni(jCheckBoxSetLength001200meter, "jCheckBoxSetLength001200meter", read);
    	dialog.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", read);
    	// Writing comes after the loop so the file receives the values just collected; after a
    	// read, updateEnabled is run instead so enablement matches the loaded radio choice.
    	if (read == false) {
    		// ファイル書き込み
        	if (file == null) {
            	dialog.saveFile();
        	} else {
            	dialog.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
        	}
    	} else {
        	updateEnabled();
    	}
    }

    /**
     * Empty body; it is still invoked from both radio listeners, after loading settings and from
     * initialize.
     */
    private void updateEnabled() {
    }

    /**
     * Resets isOK so a reused dialog does not report the previous run's OK.
     */
    void initialize() {
    	updateEnabled();
        isOK = false;
    }

    boolean isOK() {
        return isOK;
    }

    boolean isFileOrFolderFile() {
    	return jRadioButtonFileOrFolderFile.isSelected();
    }

    /**
     * Returns the field text as entered; checkValid is applied only when OK is pressed.
     */
    String getOpenDxf() {
        return jTextFieldOpenDxf.getText();
    }

    boolean isSetLength001200meter() {
        return jCheckBoxSetLength001200meter.isSelected();
    }

    String getSaveDxf() {
        return jTextFieldSaveDxf.getText();
    }

    /**
     * @return 入力チェック結果
     */
    private boolean checkValid() {
    	// Both paths must pass SwingUtil.checkString; on the first failure OK aborts and the
    	// dialog stays open.
    	if (!SwingUtil.checkString(menuName, "入力", jTextFieldOpenDxf))
			return false;
    	if (!SwingUtil.checkString(menuName, "出力", jTextFieldSaveDxf))
			return false;

		// Only in Folder mode are input and output compared, and case is ignored: "C:\Data" and
		// "c:\data" are rejected as the same folder. In File mode identical paths pass this check.
		if( jRadioButtonFileOrFolderFolder.isSelected()){
			//フォルダ指定の場合は
			//入力フォルダと出力フォルダは同じにはできない
			if ( jTextFieldOpenDxf.getText().compareToIgnoreCase( jTextFieldSaveDxf.getText() ) == 0 ){
				appMediator.showWarningDialog("DXFの入力と出力は別ファイル(別フォルダ)を指定して下さい");
				return false;
			}
		}

		return true;
    }

    /**
     * Centres the dialog over the frame, then clamps it onto the screen. Example: frame at
     * (100,100) of size 800x600 with a 400x300 dialog gives (300,250); on a 1024-wide screen an x
     * of 700 is clamped to 1024-400=624, and a negative x becomes 0.
     */
    void setLocationToCenter(JFrame jframe) {
        final Dimension dlgSize = this.getSize();
        final Dimension frmSize = jframe.getSize();
        final Dimension screenSize = this.getToolkit().getScreenSize();
        final Point loc = jframe.getLocation();
        loc.translate((frmSize.width - dlgSize.width) / 2,
                (frmSize.height - dlgSize.height) / 2);
        loc.x = Math.max(0, Math.min(loc.x, screenSize.width - this.getSize().width));
        loc.y = Math.max(0, Math.min(loc.y, screenSize.height - this.getSize().height));
        this.setLocation(loc.x, loc.y);
    }

    // <編集メソッド>
    private void processButtonOK() {
        // On invalid input, returns without closing, saving or changing isOK.
        if (!checkValid()){
            return;
		}
        // Saves to the default settings file so the next construction with a null fileIni restores
        // these values.
        updateIni(false, null);
        isOK = true;
        this.dispose();
    }

    /**
     * Cancel disposes without writing settings, so edits made in this session are discarded.
     */
    private void processButtonCancel() {
        isOK = false;
        this.dispose();
    }

    private void processButtonInitSave() {
    	// Only a non-null file chosen by the user is written; otherwise nothing is saved.
    	File file = DialogInit.getFileSave(menuName, this);
    	if (file != null) {
    		updateIni(false, file);
    	}
    }

    private void processButtonInitOpen() {
    	// Loading from a chosen file replaces all five widget values and then refreshes enablement
    	// through updateIni.
    	File file = DialogInit.getFileOpen(menuName, this);
    	if (file != null) {
    		updateIni(true, file);
    	}
    }

}
