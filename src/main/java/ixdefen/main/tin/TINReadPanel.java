/*
 * Builds a Swing options panel for reading a TIN and keeps those options in settings files through
 * DialogInit. The options are showing the TIN in 3D, pasting an ortho image as a low- or
 * high-resolution texture, one of ten downward offsets in metres, and a triangle-structure report.
 * The constructor lays out the controls first and then loads stored settings into them, so the
 * stored values replace the defaults chosen during layout. Callers read the choices through the
 * getters. The save and open buttons route through updateIni in the save or load direction.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.ErrorLog;

public class TINReadPanel extends JPanel {
    private static final long serialVersionUID = 1L;
	/**
	 * Passed to DialogInit as the settings name and to its file dialogs, so panels with different
	 * titles keep separate settings.
	 */
	private String title;
    /**
     * Shared file chooser whose state is stored and restored with the other settings through
     * updateIniForOpen.
     */
    private JFileChooser jFileChooser;
    /**
     * Supplies the land report passed to DialogInit whenever a specific settings file is read or
     * saved.
     */
    private AppMediator   appMediator;

    private final JCheckBox   jCheckBoxShowTin      = new JCheckBox();
    private final JCheckBox jCheckBoxTexture = new JCheckBox();
    private final JPanel      jPanelMain            = new JPanel();
    private final JRadioButton jRadioButtonTextureLow = new JRadioButton("低解像度");
    private final JRadioButton jRadioButtonTextureHigh = new JRadioButton("高解像度");
    private final ButtonGroup buttonGroupTexture = new ButtonGroup();
    private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelShowTin = new JPanel();
	private final JPanel jPanelTexture = new JPanel();
	private final JPanel jPanelOffset = new JPanel();
	private final JRadioButton jRadioButtonOffsetMinus000000 = new JRadioButton("0.0");
	private final JRadioButton jRadioButtonOffsetMinus000010 = new JRadioButton("-0.01");
	private final JRadioButton jRadioButtonOffsetMinus000020 = new JRadioButton("-0.02");
	private final JRadioButton jRadioButtonOffsetMinus000050 = new JRadioButton("-0.05");
	private final JRadioButton jRadioButtonOffsetMinus000100 = new JRadioButton("-0.1");
	private final JRadioButton jRadioButtonOffsetMinus000200 = new JRadioButton("-0.2");
	private final JRadioButton jRadioButtonOffsetMinus000500 = new JRadioButton("-0.5");
	private final JRadioButton jRadioButtonOffsetMinus001000 = new JRadioButton("-1.0");
	private final JRadioButton jRadioButtonOffsetMinus002000 = new JRadioButton("-2.0");
	private final JRadioButton jRadioButtonOffsetMinus005000 = new JRadioButton("-5.0");
	private final ButtonGroup buttonGroupOffset = new ButtonGroup();
	private final JPanel jPanelReportDetail = new JPanel();
	private final JCheckBox jCheckBoxReportDetail = new JCheckBox("三角形の構成をレポート");

    /**
     * Layout must come before updateIni, because updateIni reads from and writes to the controls
     * that jbInit configures.
     */
    public TINReadPanel(String title, JFileChooser jfileChooser, AppMediator appMediator)
    {
        this.title        = title;
        this.jFileChooser = jfileChooser;
        this.appMediator  = appMediator;
        
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Loads the default settings file and, through updateEnabled, sets the texture radio
        // buttons' enabled state, which jbInit itself never sets.
        updateIni(true, null);
    }

    private void jbInit() throws Exception {
        this.setBorder(BorderFactory.createEtchedBorder());
        this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        
        jPanelMain.setBorder(BorderFactory.createEtchedBorder());
        this.add(jPanelMain);
        jPanelMain.setLayout(new BorderLayout(0, 0));
        
        JPanel panel = new JPanel();
        jPanelMain.add(panel, BorderLayout.CENTER);
        // Four rows hold the four titled sections in order: display, texture, offset, report.
        panel.setLayout(new GridLayout(4, 0, 0, 0));
        jPanelShowTin.setBorder(new TitledBorder(null, "3D表示", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        
        panel.add(jPanelShowTin);
        jPanelShowTin.setLayout(new GridLayout(1, 0, 0, 0));
        jPanelShowTin.add(jCheckBoxShowTin);
        jCheckBoxShowTin.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                updateEnabled();
            }
        });
        // The selections made here are only defaults: TIN shown, low resolution, offset -0.1 and
        // report on. Stored settings loaded in the constructor can override each of them.
        jCheckBoxShowTin.setSelected(true);
        jCheckBoxShowTin.setText("TINを表示する");
        jPanelTexture.setBorder(new TitledBorder(null, "オルソ画像貼り付け", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        
        panel.add(jPanelTexture);
        jPanelTexture.setLayout(new GridLayout(0, 3, 0, 0));
        jPanelTexture.add(jCheckBoxTexture);
        jCheckBoxTexture.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                updateEnabled();
            }
        });
        jCheckBoxTexture.setText("オルソ貼り付け");
        
        buttonGroupTexture.add(this.jRadioButtonTextureLow);
        jPanelTexture.add(this.jRadioButtonTextureLow);
        // Low resolution starts selected even while the texture box is off, so isTextureHigh stays
        // false until the user opts in.
        this.jRadioButtonTextureLow.setSelected(true);
        jPanelTexture.add(this.jRadioButtonTextureHigh);
        this.buttonGroupTexture.add(this.jRadioButtonTextureHigh);
        this.jPanelOffset.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "オフセット（TINの表示位置を下げる、単位はメートル、デフォルトは-0.1）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        
        panel.add(this.jPanelOffset);
        // Ten columns match the ten offset buttons, so they sit in one row.
        this.jPanelOffset.setLayout(new GridLayout(0, 10, 0, 0));
        // Every offset button joins one ButtonGroup, so at most one is selected and getOffsetMeter
        // can stop at the first selected button.
        this.buttonGroupOffset.add(this.jRadioButtonOffsetMinus000000);
        this.jPanelOffset.add(this.jRadioButtonOffsetMinus000000);
        this.buttonGroupOffset.add(this.jRadioButtonOffsetMinus000010);
        this.jPanelOffset.add(this.jRadioButtonOffsetMinus000010);
        this.buttonGroupOffset.add(this.jRadioButtonOffsetMinus000020);
        this.jPanelOffset.add(this.jRadioButtonOffsetMinus000020);
        this.buttonGroupOffset.add(this.jRadioButtonOffsetMinus000050);
        this.jPanelOffset.add(this.jRadioButtonOffsetMinus000050);
        this.buttonGroupOffset.add(this.jRadioButtonOffsetMinus000100);
        // The -0.1 button is preselected to match the default stated in the section title.
        this.jRadioButtonOffsetMinus000100.setSelected(true);
        this.jPanelOffset.add(this.jRadioButtonOffsetMinus000100);
        this.buttonGroupOffset.add(this.jRadioButtonOffsetMinus000200);
        this.jPanelOffset.add(this.jRadioButtonOffsetMinus000200);
        this.buttonGroupOffset.add(this.jRadioButtonOffsetMinus000500);
        this.jPanelOffset.add(this.jRadioButtonOffsetMinus000500);
        this.buttonGroupOffset.add(this.jRadioButtonOffsetMinus001000);
        this.jPanelOffset.add(this.jRadioButtonOffsetMinus001000);
        this.buttonGroupOffset.add(this.jRadioButtonOffsetMinus002000);
        this.jPanelOffset.add(this.jRadioButtonOffsetMinus002000);
        this.buttonGroupOffset.add(this.jRadioButtonOffsetMinus005000);
        this.jPanelOffset.add(this.jRadioButtonOffsetMinus005000);
        this.jPanelReportDetail.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "レポート", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        
        panel.add(this.jPanelReportDetail);
        this.jPanelReportDetail.setLayout(new GridLayout(1, 0, 0, 0));
        this.jCheckBoxReportDetail.setSelected(true);
        
        this.jPanelReportDetail.add(this.jCheckBoxReportDetail);
        
        JPanel panel_4 = new JPanel();
        this.jPanelMain.add(panel_4, BorderLayout.SOUTH);
        
        JButton buttonSaveIni = new JButton();
        buttonSaveIni.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                processInitSave();
            }
        });
        buttonSaveIni.setText("設定を保存");
        
        panel_4.add(buttonSaveIni);
        
        JButton buttonOpenIni = new JButton();
        buttonOpenIni.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                processInitOpen();
            }
        });
        buttonOpenIni.setText("設定を開く");
        
        panel_4.add(buttonOpenIni);
        
        panel_4.add(this.jButtonHelp);
        this.jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogHelp.processHelp("TINReadPanel");
            }
        });
    }

    // reads the settings into the controls when updateFromIniFile is true, otherwise saves them
    public void updateIni(boolean updateFromIniFile, File file)
    {
        // The same sequence of control calls serves both directions. When loading, the file is
        // read before the controls are updated; when saving, the controls are written before the
        // file is saved.
        DialogInit dialogInit = new DialogInit(title);
        if (updateFromIniFile) {
            // A null file uses DialogInit's default file for this title; a given file is read by
            // path together with the land report.
            if (file == null) {
                dialogInit.readFile();
            } else {
                dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }

        dialogInit.updateIniForOpen(jFileChooser, updateFromIniFile);

        dialogInit.updateIni(jCheckBoxShowTin, updateFromIniFile);
        dialogInit.updateIni(jCheckBoxTexture, updateFromIniFile);
        // The string argument names each radio button and the report checkbox for DialogInit. A
        // control added to the panel is persisted only if it also gets a call here.
        dialogInit.updateIni(jRadioButtonTextureLow, "jRadioButtonTextureLow", updateFromIniFile);
        dialogInit.updateIni(jRadioButtonTextureHigh, "jRadioButtonTextureHigh", updateFromIniFile);
        dialogInit.updateIni(jRadioButtonOffsetMinus000000, "jRadioButtonOffsetMinus000000", updateFromIniFile);
        dialogInit.updateIni(jRadioButtonOffsetMinus000010, "jRadioButtonOffsetMinus000010", updateFromIniFile);
        dialogInit.updateIni(jRadioButtonOffsetMinus000020, "jRadioButtonOffsetMinus000020", updateFromIniFile);
        dialogInit.updateIni(jRadioButtonOffsetMinus000050, "jRadioButtonOffsetMinus000050", updateFromIniFile);
        dialogInit.updateIni(jRadioButtonOffsetMinus000100, "jRadioButtonOffsetMinus000100", updateFromIniFile);
        dialogInit.updateIni(jRadioButtonOffsetMinus000200, "jRadioButtonOffsetMinus000200", updateFromIniFile);
        dialogInit.updateIni(jRadioButtonOffsetMinus000500, "jRadioButtonOffsetMinus000500", updateFromIniFile);
        dialogInit.updateIni(jRadioButtonOffsetMinus001000, "jRadioButtonOffsetMinus001000", updateFromIniFile);
        dialogInit.updateIni(jRadioButtonOffsetMinus002000, "jRadioButtonOffsetMinus002000", updateFromIniFile);
        dialogInit.updateIni(jRadioButtonOffsetMinus005000, "jRadioButtonOffsetMinus005000", updateFromIniFile);
        dialogInit.updateIni(jCheckBoxReportDetail, "jCheckBoxReportDetail", updateFromIniFile);

        // Saving happens only after every control has been passed to DialogInit, so the written
        // file holds all current values.
        if (!updateFromIniFile) {
            if (file == null) {
                dialogInit.saveFile();
            } else {
                dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        else
        {
            // A loaded texture setting may differ from the current one, so the resolution buttons'
            // enabled state is refreshed after loading.
            updateEnabled();
        }
    }
    
    // texture resolution is only selectable while texture is on
    private void updateEnabled()
    {
        // Example: with texture off, both resolution buttons are disabled but keep their
        // selection, so turning texture back on restores the earlier choice.
        jRadioButtonTextureLow.setEnabled(jCheckBoxTexture.isSelected());
        jRadioButtonTextureHigh.setEnabled(jCheckBoxTexture.isSelected());
    }
    
    public void initialize() {
    }

    /**
     * Every option is a fixed choice of checkboxes and radio buttons, so there is no input to
     * reject and the result is always true.
     */
    public boolean checkValid() {
        return true;
    }

    // checkbox
    public boolean isShowTin() {
      return jCheckBoxShowTin.isSelected();    
    }
    public boolean isTextureSheet() {
        return jCheckBoxTexture.isSelected();    
      }
    public boolean isTextureHigh() {
      // High resolution counts only when texture pasting is on. With texture off and the high
      // button selected, the result is false.
      if (jCheckBoxTexture.isSelected() && jRadioButtonTextureHigh.isSelected())
          return true;
    return false;    
    }
    /**
     * Maps the selected offset button to its value in metres, checking the buttons from 0.0 down
     * to -5.0. Example: with the -0.5 button selected, the first four checks fail and -0.5 is
     * returned.
     */
    double getOffsetMeter() 
    {
        if (jRadioButtonOffsetMinus000000.isSelected()) {
            return 0.0;
        }
        else if (jRadioButtonOffsetMinus000010.isSelected()) {
            return -0.01;
        }
        else if (jRadioButtonOffsetMinus000020.isSelected()) {
            return -0.02;
        }
        else if (jRadioButtonOffsetMinus000050.isSelected()) {
            return -0.05;
        }
        else if (jRadioButtonOffsetMinus000100.isSelected()) {
            return -0.1;
        }
        else if (jRadioButtonOffsetMinus000200.isSelected()) {
            return -0.2;
        }
        else if (jRadioButtonOffsetMinus000500.isSelected()) {
            return -0.5;
        }
        else if (jRadioButtonOffsetMinus001000.isSelected()) {
            return -1.0;
        }
        else if (jRadioButtonOffsetMinus002000.isSelected()) {
            return -2.0;
        }
        else if (jRadioButtonOffsetMinus005000.isSelected()) {
            return -5.0;
        }
        else
        {
            // Reached only if no offset button is selected. The case is logged and then falls
            // through to 0.0, the same value the first button gives.
            ErrorLog.println("TINReadPanel::getOffsetMeter unknown");
        }
        return 0.0;
    }
    boolean isReportDetail()
    {
        return this.jCheckBoxReportDetail.isSelected();
    }
    
    // process init file save
    private void processInitSave()
    {
        // The file dialog is titled by this panel's settings name; with no file returned, nothing
        // is saved.
        File file = DialogInit.getFileSave(title, this);
        if (file != null) {
            // False selects the save direction, so the current control values are written to the
            // chosen file.
            this.updateIni(false, file);
        }
    }

    // process init file open
    private void processInitOpen()
    {
        File file = DialogInit.getFileOpen(title, this);
        if (file != null) {
            // True selects the load direction, so the chosen file's values replace the controls'
            // values and the enabled state is refreshed.
            this.updateIni(true, file);
        }
    }
}
