/*
 * A modal Swing dialog that collects a map XML input location, a SIMA (.sim) output location and
 * four conversion checkboxes, then hands them to its caller through getters. The constructor
 * builds the widgets and then loads stored settings into them through updateIni(true, null). OK
 * validates both text fields, writes the current widget values back through updateIni(false,
 * null), sets isOK and disposes. The two settings buttons use the same updateIni path, but with a
 * file chosen by the user. updateIni is the single place where widgets and stored keys meet, so a
 * new option must be added there as well as to the layout.
 */
package ixdefen.main.jpgis;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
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

class JPGISMinjiXmlToSimDialog extends JDialog {

    	private static final long serialVersionUID = 1L;
	    /**
	     * The dialog's result flag. It is true only after OK has passed checkValid and saved the
	     * settings. Cancel and initialize set it back to false.
	     */
	    private boolean isOK;
		/**
		 * Supplies the parent frame for the file choosers and the report that is passed when
		 * settings are read from or saved to a user-chosen file.
		 */
		private AppMediator appMediator;
	    private final JTextField jTextFieldOpenXml = new JTextField();
	    private final JPanel jPanelSouth = new JPanel();
	    private final JButton jButtonOK = new JButton();
	    private final JButton jButtonCancel = new JButton();
	    private final JButton jButtonOpenXml = new JButton();
	    private final JPanel jPanelOpenXml = new JPanel();
	    private final JPanel jPanelCenter = new JPanel();
	    private final JButton jButtonInitSave = new JButton();
	    private final JButton jButtonInitOpen = new JButton();
	    private final JPanel jPanelSaveSim = new JPanel();
	    private final BorderLayout bl_jPanelSaveSim = new BorderLayout();
	    private final JButton jButtonSaveSim = new JButton();
	    private final JTextField jTextFieldSaveSim = new JTextField();
	    private final BorderLayout borderLayout1 = new BorderLayout();
	    private final JButton jButtonHelp = new JButton("ヘルプ");
	    private final JPanel jPanelSetting1 = new JPanel();
	    private final JCheckBox jCheckBoxTransformReferencePoint = new JCheckBox(
				"地図XMLの「基準点」をSIMAの「座標データ」にする");
		private final JPanel jPanelSetting2 = new JPanel();
		private final JCheckBox jCheckBoxTransformBoundaryPoint = new JCheckBox(
				"地図XMLの「筆界点」をSIMAの「座標データ」に、「筆」を「画地」にする");
		private final JLabel jLabelSpace0 = new JLabel("");
		private final JLabel jLabelSpace1 = new JLabel("");
		private final JCheckBox jCheckBoxRemveFeature01 = new JCheckBox(
				"地物の属性「地番」が「地区外」で始まる場合、変換しない");
		private final JPanel jPanelRemveFeature01 = new JPanel();
		private final JPanel jPanelRemveFeature02 = new JPanel();
		private final JCheckBox jCheckBoxRemveFeature02 = new JCheckBox(
				"地物の属性「地番」が「別図」で始まる場合、変換しない");

    /**
     * jbInit must run before updateIni, because updateIni fills widgets that jbInit has already
     * configured. If jbInit throws, the exception is only printed and the dialog stays partly
     * built.
     */
    JPGISMinjiXmlToSimDialog(String title, AppMediator appMediator) {
        setTitle(title);
        this.appMediator = appMediator;

        try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

    	// updateIni
        updateIni(true, null);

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
        // With a modal dialog, a caller's setVisible(true) blocks until processButtonOK or
        // processButtonCancel calls dispose.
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
	    // The output panel is built here, but it is added to the grid only near the end, so it
	    // appears as the last row.
	    jPanelSaveSim.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"SIMA共通フォーマットファイル(.sim)（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null,new Color(0, 0, 0)));
	    jPanelSaveSim.setLayout(bl_jPanelSaveSim);
	    jButtonSaveSim.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveSim(false, jTextFieldSaveSim, appMediator.getLandFrame());
            }
	    });
	    jButtonSaveSim.setText("選択...");
	    jTextFieldSaveSim.setHorizontalAlignment(SwingConstants.LEFT);
	    // Exactly eight components are added below, one per row: input panel, spacer, settings 1
	    // to 4, spacer, output panel. Adding or removing a row means changing this count too, or
	    // the grid will reflow.
	    jPanelCenter.setLayout(new GridLayout(8, 1));
	    jTextFieldOpenXml.setHorizontalAlignment(SwingConstants.LEFT);
	    jButtonOpenXml.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogOpen.selectOpenXml(false, jTextFieldOpenXml, appMediator.getLandFrame());
            }
	    });
	    jButtonOpenXml.setText("選択...");
	    jPanelOpenXml.setBorder(new TitledBorder(null,"法務局の地図XMLファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null,null));
	    jPanelOpenXml.setLayout(borderLayout1);
	    jPanelOpenXml.add(jButtonOpenXml, BorderLayout.EAST);
	    jPanelOpenXml.add(jTextFieldOpenXml, BorderLayout.CENTER);
	    jPanelCenter.add(jPanelOpenXml);
	    jPanelCenter.add(jLabelSpace0);
	    
	    jPanelSetting1.setBorder(new TitledBorder(null,"変換設定１", TitledBorder.LEADING, TitledBorder.TOP, null, null));
	    jPanelCenter.add(jPanelSetting1);
	    jPanelSetting1.setLayout(new GridLayout(1, 0));
	    	// Settings 1 and 2 start checked, while 3 and 4 keep JCheckBox's default of unchecked.
	    	// The constructor's updateIni(true, null) runs afterwards and can replace these
	    	// defaults with stored values.
	    	jCheckBoxTransformReferencePoint.setSelected(true);
	    	jPanelSetting1.add(jCheckBoxTransformReferencePoint);
	    
	    jPanelSetting2.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "変換設定２", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
	    jPanelCenter.add(jPanelSetting2);
	    jPanelSetting2.setLayout(new GridLayout(1, 0));
	   		jCheckBoxTransformBoundaryPoint.setSelected(true);
	   		jPanelSetting2.add(jCheckBoxTransformBoundaryPoint);

	    jPanelRemveFeature01.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "変換設定３", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
	    jPanelCenter.add(jPanelRemveFeature01);

	    jPanelRemveFeature01.setLayout(new GridLayout(1, 0));
	    jPanelRemveFeature01.add(jCheckBoxRemveFeature01);
	    
	    jPanelRemveFeature02.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "変換設定４", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
	    jPanelCenter.add(jPanelRemveFeature02);

	    jPanelRemveFeature02.setLayout(new GridLayout(1, 0));
	    jPanelRemveFeature02.add(jCheckBoxRemveFeature02);
	    
	    jPanelCenter.add(jLabelSpace1);
	    jPanelSaveSim.add(jTextFieldSaveSim, BorderLayout.CENTER);
	    jPanelSaveSim.add(jButtonSaveSim, BorderLayout.EAST);
	    jPanelCenter.add(jPanelSaveSim);
	    jPanelSouth.add(jButtonOK, null);
	    jPanelSouth.add(jButtonCancel, null);
	    jPanelSouth.add(jButtonInitSave, null);
	    jPanelSouth.add(jButtonInitOpen, null);
	    this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
	    this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
        // The help button is added after OK, Cancel and the two settings buttons, so in the
        // panel's default FlowLayout it is the fifth button from the left.
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogHelp.processHelp("JPGISMinjiXmlToSimDialog");
           }
        });
        jPanelSouth.add(jButtonHelp);

    }

    /**
     * When flagRead is true, the stored file is read first and then each widget is filled from its
     * key. When it is false, each widget's value is copied into dialogInit first and the file is
     * saved afterwards. A null file means the default location of the DialogInit built from the
     * title; otherwise the chosen file's absolute path is used. The key strings are the field
     * names, so renaming a key stops previously saved values from loading.
     */
    private void updateIni(boolean flagRead, File file) {
        // DialogInitの生成
        DialogInit dialogInit = new DialogInit(getTitle());

        // 読込・記入
        if (flagRead) {
        	if (file == null) {
        		dialogInit.readFile();
        	} else {
        		dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
        	}
        }

        // updateIni
        dialogInit.updateIni(jTextFieldOpenXml, "jTextFieldOpenXml", flagRead);
        dialogInit.updateIni(jCheckBoxTransformReferencePoint, "jCheckBoxTransformReferencePoint", flagRead);
        dialogInit.updateIni(jCheckBoxTransformBoundaryPoint, "jCheckBoxTransformBoundaryPoint", flagRead);
        dialogInit.updateIni(jCheckBoxRemveFeature01, "jCheckBoxRemveFeature01", flagRead);
        dialogInit.updateIni(jCheckBoxRemveFeature02, "jCheckBoxRemveFeature02", flagRead);
        dialogInit.updateIni(jTextFieldSaveSim, "jTextFieldSaveSim", flagRead);

        // Saving happens only after all six updateIni calls, so the written file holds every
        // current widget value. updateEnabled runs only after a read, since only a read can change
        // widget states.
        if (!flagRead) {
        	if (file == null) {
        		dialogInit.saveFile();
        	} else {
        		dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
        	}
        } else {
            updateEnabled();
        }
    }

    private void updateEnabled() {
    }

    /**
     * Resets the result before the dialog is shown again; otherwise a previous OK would still read
     * as true.
     */
    void initialize() {
        isOK = false;
    }

    boolean isOK() {
        return isOK;
    }
    
    String getOpenXml() {
    	return jTextFieldOpenXml.getText();
    }

    boolean isTransformReferencePoint() {
    	return jCheckBoxTransformReferencePoint.isSelected();
    }

    boolean isTransformBoundaryPoint() {
    	return jCheckBoxTransformBoundaryPoint.isSelected();
    }

    boolean isRemveFeature01() {
    	return jCheckBoxRemveFeature01.isSelected();
    }

    boolean isRemveFeature02() {
    	return jCheckBoxRemveFeature02.isSelected();
    }

    String getSaveSim() {
    	return jTextFieldSaveSim.getText();
    }


    /**
     * Each text field is checked in turn by SwingUtil.checkString, using the panel caption as its
     * label. Checking stops at the first failure, and the dialog then stays open.
     */
    private boolean checkValid() {
        // jTextField.getTextの基本チェック
        if (!SwingUtil.checkString(getTitle(), "法務局の地図XMLファイル（入力フォルダ）", jTextFieldOpenXml)) {
            return false;
        }
        if (!SwingUtil.checkString(getTitle(), "SIMA共通フォーマットファイル(.sim)（出力フォルダ）", jTextFieldSaveSim)) {
            return false;
        }

        // OK
        return true;
    }

    /**
     * This reads getSize, so the dialog must already be sized before it is called. Example: with
     * the frame at (100,50) sized 800x600 and the dialog sized 400x300, translate adds (200,150)
     * to give (300,200). That point is then clamped so the dialog fits on screen. If the dialog is
     * larger than the screen, the min term goes negative and max clamps it to 0.
     */
    void setLocationToCenter(JFrame jFrame) {

        // 位置の取得
        Dimension sizeDialog = this.getSize();
        Dimension sizeJFrame = jFrame.getSize();
        Dimension sizeScreen = this.getToolkit().getScreenSize();
        Point locationDialog = jFrame.getLocation();

        // 中央寄せの計算
        locationDialog.translate((sizeJFrame.width - sizeDialog.width) / 2, (sizeJFrame.height - sizeDialog.height) / 2);
        locationDialog.x = Math.max(0, Math.min(locationDialog.x, sizeScreen.width - this.getSize().width));
        locationDialog.y = Math.max(0, Math.min(locationDialog.y, sizeScreen.height - this.getSize().height));
        this.setLocation(locationDialog.x, locationDialog.y);
    }

    /**
     * If validation fails, the method returns without saving or closing. Settings are saved to the
     * default location before isOK is set, so a later dialog starts with these values.
     */
    private void processButtonOK() {
    	if (!checkValid()) {
            return;
        }
        updateIni(false, null);
        isOK = true;
        dispose();
    }

    /**
     * Cancel neither saves settings nor restores ones already loaded through "open settings"; it
     * only clears the result flag.
     */
    private void processButtonCancel() {
    	isOK = false;
        dispose();
    }

    /**
     * A null file from the chooser means nothing was selected, and nothing is saved. Otherwise the
     * current widget values are written to the chosen file, while the default settings stay
     * untouched.
     */
    private void processButtonInitSave() {
        File file = DialogInit.getFileSave(getTitle(), this);
        if (file != null) {
            updateIni(false, file);
        }
    }
    /**
     * Reads the chosen file and refreshes every widget from it. The default settings file is not
     * touched until OK saves.
     */
    private void processButtonInitOpen() {
        File file = DialogInit.getFileOpen(getTitle(), this);
        if (file != null) {
            updateIni(true, file);
        }
    }

}
