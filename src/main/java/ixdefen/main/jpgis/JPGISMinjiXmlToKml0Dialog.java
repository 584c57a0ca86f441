/*
 * Shows a modal Swing dialog that gathers the settings for turning the map XML files in an input
 * folder into KML or KMZ output: the input folder, the plane rectangular coordinate system number,
 * the kml or kmz extension, whether to add lot-number placemarks, and the output folder. The
 * constructor builds the widgets in jbInit and then fills them from the stored settings through
 * updateIni. OK validates both paths, writes the settings back and closes the dialog. The caller
 * is expected to call initialize, show the dialog, check isOK and then read the getters.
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

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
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

class JPGISMinjiXmlToKml0Dialog extends JDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Result of the last showing: set true only by OK after validation passes, and set false by
     * Cancel and initialize.
     */
    private boolean isOK;
    /**
     * Supplies the parent frame for the file choosers and the land report passed to named
     * settings-file reads and writes.
     */
    private AppMediator appMediator;
    
    private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
    private final JTextField jTextFieldOpenXml = new JTextField();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JButton jButtonOpenXml = new JButton();
    private final JPanel jPanelOpenXml = new JPanel();
    private final JPanel jPanelCenter = new JPanel();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JPanel jPanelSaveKml = new JPanel();
    private final BorderLayout bl_jPanelSaveKml = new BorderLayout();
    private final JButton jButtonSaveKml = new JButton();
    private final JTextField jTextFieldSaveKml = new JTextField();
    private BorderLayout borderLayout1 = new BorderLayout();
    private final JButton jButtonHelp = new JButton("ヘルプ");
    private final JLabel jLabelSpace1 = new JLabel("");
    private final JPanel jPanelCoordSystemNumber = new JPanel();
    private final JPanel jPanelKmlOrKmz = new JPanel();
    private final JRadioButton jRadioButtonKmlOrKmzKml = new JRadioButton("kml");
    private final JRadioButton jRadioButtonKmlOrKmzKmz = new JRadioButton("kmz");
    private final ButtonGroup buttonGroupKmlOrKmz = new ButtonGroup();
    private final JPanel jPanelProcess = new JPanel();
    private final JRadioButton jRadioButtonProcessDefault = new JRadioButton("地図XMLの「筆」のみを、KML・KMZのLineStringとして出力");
    private final JPanel jPanelCenterNorth = new JPanel();
    private final JPanel jPanelCenterSouth = new JPanel();
    private final JCheckBox jCheckboxAppendLotNumber = new JCheckBox("地番の文字列をプレイスマークとして付加");
    
    /**
     * If jbInit throws, the trace is printed and construction goes on, so the settings are still
     * loaded into whatever widgets were built. Settings are loaded only after jbInit, so the combo
     * box is already filled when its stored selection is applied.
     */
    JPGISMinjiXmlToKml0Dialog(String title, AppMediator appMediator) {
        setTitle(title);
        this.appMediator = appMediator;
        try {
            jbInit();
        } catch(Exception e) {
            e.printStackTrace();
        }
        updateIni(true, null);
    }
    /**
     * Builds the layout. The center panel has a north grid (input folder, coordinate system), a
     * middle process panel, and a south grid (spacer, extension choice, output folder). The bottom
     * row holds OK, Cancel, settings save and settings open, and Help.
     */
    private void jbInit() throws Exception {
        setModal(true);
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonOK();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonCancel();
            }
        });
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonInitSave();
            }
        });
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonInitOpen();
            }
        });
        jTextFieldOpenXml.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonOpenXml.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogOpen.selectOpenXml(false, jTextFieldOpenXml, appMediator.getLandFrame());
            }
        });
        jButtonOpenXml.setText("選択...");
        jPanelCenterNorth.add(jPanelOpenXml);
        jPanelOpenXml.setBorder(new TitledBorder(null, "法務局の地図XMLファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelOpenXml.setLayout(borderLayout1);
        jPanelOpenXml.add(jButtonOpenXml, BorderLayout.EAST);
        jPanelOpenXml.add(jTextFieldOpenXml, BorderLayout.CENTER);
        jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
        jPanelKmlOrKmz.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "出力ファイルの拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        // The ButtonGroup keeps kml and kmz mutually exclusive, with kml preselected as the
        // default before any stored settings are applied.
        buttonGroupKmlOrKmz.add(jRadioButtonKmlOrKmzKml);
        jRadioButtonKmlOrKmzKml.setSelected(true);
        jPanelKmlOrKmz.add(jRadioButtonKmlOrKmzKml);
        buttonGroupKmlOrKmz.add(jRadioButtonKmlOrKmzKmz);
        jPanelKmlOrKmz.add(jRadioButtonKmlOrKmzKmz);
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogHelp.processHelp("JPGISMinjiXmlToKml0Dialog");
            }
        });
        jPanelSouth.add(jButtonHelp);
        jPanelCenter.setLayout(new BorderLayout(0, 0));
        jPanelCenter.add(jPanelCenterNorth, BorderLayout.NORTH);
        jPanelCenterNorth.setLayout(new GridLayout(3, 0, 0, 0));
        // Fills the combo box before it is placed. getCoordSystemNumber maps its zero-based index
        // to the system number.
        SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
        jPanelCenterNorth.add(jPanelCoordSystemNumber);
        jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
        jPanelCenter.add(jPanelCenterSouth, BorderLayout.SOUTH);
        jPanelCenterSouth.setLayout(new GridLayout(3, 1, 0, 0));
        jPanelCenterSouth.add(jLabelSpace1);
        jPanelCenterSouth.add(jPanelKmlOrKmz);
        jPanelKmlOrKmz.setLayout(new GridLayout(0, 2, 0, 0));
        jPanelCenterSouth.add(jPanelSaveKml);
        jPanelSaveKml.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "KML・KMZ（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelSaveKml.setLayout(bl_jPanelSaveKml);
        jButtonSaveKml.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveKml(false, jTextFieldSaveKml, appMediator.getLandFrame());
            }
        });
        jButtonSaveKml.setText("選択...");
        jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
        jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
        jPanelCenter.add(jPanelProcess, BorderLayout.CENTER);
        jPanelProcess.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        // There is only this one process option, and it starts selected, so the choice is fixed.
        jRadioButtonProcessDefault.setSelected(true);
        jPanelProcess.add(jRadioButtonProcessDefault);
        jPanelProcess.setLayout(new GridLayout(2, 1, 0, 0));
        jPanelProcess.add(jCheckboxAppendLotNumber);
    }
    /**
     * One routine serves both directions so the same key list is used for loading and saving. With
     * read true, the store is loaded first and then pushed into the widgets. With read false, the
     * widget values are copied in first and then written. A null file means the default store
     * named after the dialog title; otherwise a chosen file is used, with errors going to the land
     * report.
     */
    private void updateIni(boolean read, File file) {
        DialogInit init = new DialogInit(getTitle());
        if(read) {
            if(file == null) {
                init.readFile();
            } else {
                init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        init.updateIni(jTextFieldOpenXml, "jTextFieldOpenXml", read);
        init.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);
        init.updateIni(jCheckboxAppendLotNumber, "jCheckboxAppendLotNumber", read);
        // Both radio buttons are stored under their own keys, so a load restores the kml/kmz
        // choice as two separate selection flags.
        init.updateIni(jRadioButtonKmlOrKmzKml, "jRadioButtonKmlOrKmzKml", read);
        init.updateIni(jRadioButtonKmlOrKmzKmz, "jRadioButtonKmlOrKmzKmz", read);
        init.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", read);
        if(! read) {
            if(file == null) {
                init.saveFile();
            } else {
                init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            updateEnabled();
        }
    }
    private void updateEnabled() {
    }
    /**
     * Clears the previous outcome so a reused dialog does not report an earlier OK.
     */
    void initialize() {
        isOK = false;
    }
    boolean isOK() {
        return(isOK);
    }
    String getOpenXml() {
        return(jTextFieldOpenXml.getText());
    }
    int getCoordSystemNumber() {
        // The combo index is zero-based, so index 0 gives system 1 and index 18 gives 19. When
        // nothing is selected, getSelectedIndex returns -1, so this yields 0.
        return(jComboBoxCoordSystemNumber.getSelectedIndex() + 1);
    }
    boolean isAppendLotNumber() {
        return(jCheckboxAppendLotNumber.isSelected());
    }
    boolean isKmlOrKmzKmz() {
        return(jRadioButtonKmlOrKmzKmz.isSelected());
    }
    String getSaveKml() {
        return(jTextFieldSaveKml.getText());
    }
    /**
     * Checks the input folder first and the output folder second, returning at the first field
     * that fails so later fields are not checked.
     */
    private boolean checkValid() {
        if(! SwingUtil.checkString(getTitle(), "法務局の地図XMLファイル（入力フォルダ）", jTextFieldOpenXml)) {
            return(false);
        }
        if(! SwingUtil.checkString(getTitle(), "KML・KMZ（出力フォルダ）", jTextFieldSaveKml)) {
            return(false);
        }
        return(true);
    }
    /**
     * Centres the dialog on the frame and then clamps it to the screen. For example, a frame at
     * (100,50) sized 800x600 with a 400x300 dialog is offset by (200,150) to give (300,200). The
     * min keeps the right and bottom edges on screen, and the max keeps the top-left at zero or
     * more even when the dialog is larger than the screen.
     */
    void setLocationToCenter(JFrame frame) {
        Dimension dialogSize = getSize();
        Dimension frameSize = frame.getSize();
        Dimension screenSize = getToolkit().getScreenSize();
        Point location = frame.getLocation();
        location.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
        location.x = Math.max(0, Math.min(location.x, screenSize.width - getSize().width));
        location.y = Math.max(0, Math.min(location.y, screenSize.height - getSize().height));
        setLocation(location.x, location.y);
    }
    /**
     * Validation comes before saving, so invalid entries never overwrite the default stored
     * settings. isOK is set before dispose so the caller sees it once the modal call returns.
     */
    private void processButtonOK() {
        if(! checkValid()) {
            return;
        }
        updateIni(false, null);
        isOK = true;
        dispose();
    }
    /**
     * Closes without saving, so edits made in this showing are not kept in the default store.
     */
    private void processButtonCancel() {
        isOK = false;
        dispose();
    }
    /**
     * A null file means the chooser was cancelled. Otherwise the current widget values are written
     * to the chosen file without validation and without closing the dialog.
     */
    private void processButtonInitSave() {
        File file = DialogInit.getFileSave(getTitle(), this);
        if(file == null) {
            return;
        }
        updateIni(false, file);
    }
    /**
     * Loads the chosen file into the widgets, leaving the dialog open. Values reach the default
     * store only if OK is pressed afterwards.
     */
    private void processButtonInitOpen() {
        File file = DialogInit.getFileOpen(getTitle(), this);
        if(file == null) {
            return;
        }
        updateIni(true, file);
    }
}
