/*
 * Builds and runs a modal settings dialog for joining corrected images from one, three, four or
 * five cameras. It gathers up to six input folders, the image heights per position, a width, a
 * per-row count, a start number, a prefix and an output folder. Values go to and from a DialogInit
 * settings store through updateIni, which loads on construction and on "設定を開く" and saves on OK and
 * on "設定を保存". The camera radio buttons drive updateEnabled, which greys out positions that count
 * doesn't use. OK runs checkValid before saving, sets isOK and disposes, after which the caller
 * reads the getters.
 */
package ixdefen.main.imgt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.LastFolder;
import ixdefen.util.StringUtil;

/**
 * The title given to the constructor also names the DialogInit store, the validation messages and
 * the duplicate-folder warning, so dialogs with different titles keep separate settings.
 */
class IMGTJoinDialog extends JDialog {
	private static final long serialVersionUID = 1;
	/**
	 * Used only to supply getLandReport() when settings are read from or written to a user-chosen
	 * file; the default-file paths don't touch it.
	 */
	private AppMediator appMediator;
    /**
     * Set true only by the OK handler after validation and saving succeed. The Cancel handler and
     * initialize() set it false. Closing the window by other means doesn't go through either
     * button.
     */
    private boolean isOK;
    /**
     * Created on first use by selectOpen and then shared by all six folder buttons, so it reopens
     * where it was last left while this dialog lives.
     */
    private JFileChooser jFileChooserOpen;
    /**
     * Created on first use by selectSave0. It is kept apart from the open chooser and uses
     * LastFolder slot 6 instead of 5.
     */
    private JFileChooser jFileChooserSave0;
    private JTextField jTextFieldOpen0 = new JTextField();
    private JPanel jPanelSouth = new JPanel();
    private JButton jButtonOK = new JButton();
    private JButton jButtonCancel = new JButton();
    private JPanel jPanelOpen0 = new JPanel();
    private JButton jButtonOpen0 = new JButton();
    private BorderLayout borderLayout6 = new BorderLayout();
    /**
     * These borders get titles in jbInit, but the panels are given their own separately built
     * TitledBorder objects. The Open and Save0 titles here are what updateIni passes to DialogInit
     * as entry names and what checkValid passes as field names, so keep them matching the visible
     * panel titles.
     */
    private TitledBorder titledBorderOpen0, titledBorderImageSize, titledBorderMisc;
    private ButtonGroup buttonGroupImageSize = new ButtonGroup();
    private GridLayout gridLayout3 = new GridLayout();
    /**
     * Radio buttons for 3 and 5 cameras. With jRadioButtonCamera4 and jRadioButtonCamera1 they
     * share buttonGroupCamera, so only one count is selected at a time.
     */
    private JRadioButton jRadioButtonCamera3 = new JRadioButton();
    private JRadioButton jRadioButtonCamera5 = new JRadioButton();
    private JPanel jPanelCamera = new JPanel();
    private TitledBorder titledBorderCamera;
    private JTextField jTextFieldOpen1 = new JTextField();
    private JButton jButtonOpen1 = new JButton();
    private BorderLayout borderLayout7 = new BorderLayout();
    private JPanel jPanelOpen1 = new JPanel();
    private JTextField jTextFieldOpen2 = new JTextField();
    private JButton jButtonOpen2 = new JButton();
    private BorderLayout borderLayout8 = new BorderLayout();
    private JPanel jPanelOpen2 = new JPanel();
    private JTextField jTextFieldOpen3 = new JTextField();
    private JButton jButtonOpen3 = new JButton();
    private BorderLayout borderLayout9 = new BorderLayout();
    private JPanel jPanelOpen3 = new JPanel();
    /**
     * Titles for the top-right, top and top-left folders. Like titledBorderOpen0, they serve as
     * setting names and message labels, not as the displayed borders.
     */
    private TitledBorder titledBorderOpen1, titledBorderOpen2, titledBorderOpen3;
    private ButtonGroup buttonGroupCamera = new ButtonGroup();
    private JPanel jPanelCountNumber = new JPanel();
    private JLabel jLabelPreCountNumber = new JLabel();
    private JTextField jTextFieldCountNumber = new JTextField();
    private BorderLayout borderLayout2 = new BorderLayout();
    private JPanel jPanelSave0 = new JPanel();
    private BorderLayout borderLayout10 = new BorderLayout();
    private JTextField jTextFieldSave0 = new JTextField();
    private JButton jButtonSave0 = new JButton();
    /**
     * Its title "連続画像保存フォルダ" is the setting name for the output folder field.
     */
    private TitledBorder titledBorderSave0;
    private JButton jButtonInitSave = new JButton();
    private JButton jButtonInitOpen = new JButton();
    private JPanel jPanelStartNumber = new JPanel();
    private JPanel jPanelPrefix = new JPanel();
    private JLabel jLabelPreStartNumber = new JLabel();
    private BorderLayout borderLayout3 = new BorderLayout();
    private BorderLayout borderLayout14 = new BorderLayout();
    private JTextField jTextFieldStartNumber = new JTextField();
    private JLabel jLabelPrePrefix = new JLabel();
    private JTextField jTextFieldPrefix = new JTextField();
    private JButton jButtonOpen4 = new JButton();
    private BorderLayout borderLayout15 = new BorderLayout();
    private JPanel jPanelOpen4 = new JPanel();
    private JTextField jTextFieldOpen4 = new JTextField();
    private TitledBorder titledBorderOpen4;
    private JTextField jTextFieldSizeY0B = new JTextField();
    private JTextField jTextFieldSizeY0A = new JTextField();
    private JTextField jTextFieldSizeY3B = new JTextField();
    private JTextField jTextFieldSizeY3A = new JTextField();
    private BorderLayout borderLayout14AA = new BorderLayout();
    private JPanel jPanelSizeX = new JPanel();
    private BorderLayout borderLayout17 = new BorderLayout();
    private BorderLayout borderLayout16 = new BorderLayout();
    private BorderLayout borderLayout18 = new BorderLayout();
    private JPanel jPanelSizeY2B = new JPanel();
    private BorderLayout borderLayout19 = new BorderLayout();
    private JPanel jPanelSizeY2A = new JPanel();
    private JLabel jLabelPreSizeY0B = new JLabel();
    private BorderLayout borderLayout12 = new BorderLayout();
    private BorderLayout borderLayout11 = new BorderLayout();
    private JLabel jLabelPreSizeY0A = new JLabel();
    private BorderLayout borderLayout14B = new BorderLayout();
    private BorderLayout borderLayout13 = new BorderLayout();
    private JLabel jLabelPreSizeY3B = new JLabel();
    private JLabel jLabelPreSizeY3A = new JLabel();
    private JTextField jTextFieldSizeY2B = new JTextField();
    private JPanel jPanelImageSize = new JPanel();
    private JTextField jTextFieldSizeY2A = new JTextField();
    private JPanel jPanelSizeY1B = new JPanel();
    private JPanel jPanelSizeY1A = new JPanel();
    private JPanel jPanelSizeY4B = new JPanel();
    private JPanel jPanelSizeY4A = new JPanel();
    private JLabel jLabelPreSizeY2B = new JLabel();
    private JLabel jLabelPreSizeY2A = new JLabel();
    private JTextField jTextFieldSizeX = new JTextField();
    private JLabel jLabelPreSizeX = new JLabel();
    private JTextField jTextFieldSizeY1B = new JTextField();
    private BorderLayout borderLayout5 = new BorderLayout();
    private JTextField jTextFieldSizeY1A = new JTextField();
    private BorderLayout borderLayout4 = new BorderLayout();
    private JTextField jTextFieldSizeY4B = new JTextField();
    private JTextField jTextFieldSizeY4A = new JTextField();
    private JPanel jPanelSizeY0B = new JPanel();
    private JPanel jPanelSizeY0A = new JPanel();
    private JPanel jPanelSizeY3B = new JPanel();
    private JPanel jPanelSizeY3A = new JPanel();
    private JLabel jLabelPreSizeY1B = new JLabel();
    private GridLayout gridLayout4 = new GridLayout();
    private JLabel jLabelPreSizeY1A = new JLabel();
    private JLabel jLabelPreSizeY4B = new JLabel();
    private JLabel jLabelPreSizeY4A = new JLabel();
    private JPanel jPanelFolder = new JPanel();
    private GridLayout gridLayout2 = new GridLayout();
    private JRadioButton jRadioButtonCamera4 = new JRadioButton();
    private BorderLayout borderLayout110 = new BorderLayout();
    private JPanel jPanelOpen5 = new JPanel();
    private JTextField jTextFieldOpen5 = new JTextField();
    private JButton jButtonOpen5 = new JButton();
    private TitledBorder titledBorderOpen5;
    private JTextField jTextFieldSizeY5A = new JTextField();
    private JPanel jPanelSizeY5A = new JPanel();
    private BorderLayout borderLayout14AA1 = new BorderLayout();
    private JLabel jLabelPreSizeY5A = new JLabel();
    private JTextField jTextFieldSizeY5B = new JTextField();
    private BorderLayout borderLayout14AA2 = new BorderLayout();
    private JPanel jPanelSizeY5B = new JPanel();
    private JLabel jLabelPreSizeY5B = new JLabel();
    /**
     * Final containers built in jbInit. jPanelCenter holds the folder grid. jPanelEast holds the
     * size grid over jPanelCenterSouth, which holds the count, start and prefix rows. The two
     * empty labels only fill grid cells.
     */
    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelCenterSouth = new JPanel();
    private final JLabel jLabelSpace0 = new JLabel("");
    private final JLabel jLabelSpace1 = new JLabel("");
    private final JButton jButtonHelp = new JButton();
    /**
     * Selecting one camera leaves only the right folder and the shared size fields active. See
     * updateEnabled and checkValid.
     */
    private final JRadioButton jRadioButtonCamera1 = new JRadioButton();
    private final JPanel jPanelEast = new JPanel();

    /**
     * Builds the widgets and then loads the saved settings into them. Callers must still size and
     * position the dialog and show it. The dialog is modal, so showing it blocks until OK or
     * Cancel disposes it.
     */
    IMGTJoinDialog(String title, AppMediator appMediator) {
        setTitle(title);
        this.appMediator = appMediator;
        // A failure inside jbInit is only printed. Construction carries on and updateIni still
        // runs against whatever was built.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This must follow jbInit. updateIni reads the border titles and label texts that jbInit
        // sets and uses them as setting names, and it writes the stored values over the defaults
        // jbInit put in the fields.
        updateIni(true, null); // 保存された設定を表示に反映
   }

   /**
    * Lays out the dialog. OK, Cancel, save-settings, open-settings and help sit in the south
    * panel. Camera choice, folders and output folder form a single column in the centre. Sizes and
    * numbering go on the east side. Listeners are attached here, and the text defaults stand until
    * updateIni replaces them.
    */
   private void jbInit() throws Exception {
       {
            // Created empty and titled further down. The Open4 and Open5 titles are set in a later
            // block than the others.
            titledBorderOpen0 = new TitledBorder("");
            titledBorderImageSize = new TitledBorder("");
            titledBorderMisc = new TitledBorder("");
            titledBorderCamera = new TitledBorder("");
            titledBorderOpen1 = new TitledBorder("");
            titledBorderOpen2 = new TitledBorder("");
            titledBorderOpen3 = new TitledBorder("");
            titledBorderSave0 = new TitledBorder("");
            titledBorderOpen4 = new TitledBorder("");
            titledBorderOpen5 = new TitledBorder("");
       }
       {
            jButtonOK.setText("OK");
            jButtonOK.addActionListener(new java.awt.event.ActionListener() {
               public void actionPerformed(ActionEvent e) {
                   jButtonOK_actionPerformed(e);
               }
            });
            jButtonCancel.setText("キャンセル");
            jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
               public void actionPerformed(ActionEvent e) {
                   jButtonCancel_actionPerformed(e);
               }
            });
            // A modal dialog makes setVisible(true) block its caller until dispose() is called
            // from OK or Cancel. That lets the caller read isOK() straight afterwards.
            setModal(true);
        }
        {
            // These titles become the setting names in updateIni. Renaming one changes the name
            // under which that folder is saved and looked up.
            titledBorderOpen0.setTitle("補正画像フォルダ(右)");
            titledBorderImageSize.setTitle("画像サイズ");
            titledBorderMisc.setTitle("その他");
            titledBorderCamera.setTitle("カメラの台数");
            titledBorderOpen1.setTitle("補正画像フォルダ(右上)");
            titledBorderOpen2.setTitle("補正画像フォルダ(上)");
            titledBorderOpen3.setTitle("補正画像フォルダ(左上)");
            titledBorderSave0.setTitle("連続画像保存フォルダ");
        }
        {
            jButtonInitSave.setText("設定を保存");
            jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
               public void actionPerformed(ActionEvent e) {
                   jButtonInitSave_actionPerformed(e);
               }
            });
            jButtonInitOpen.setText("設定を開く");
            jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
               public void actionPerformed(ActionEvent e) {
                   jButtonInitOpen_actionPerformed(e);
               }
            });
        }
        {
            titledBorderOpen4.setTitle("補正画像フォルダ(左)");
            titledBorderOpen5.setTitle("補正画像フォルダ(下)");
        }
        // Button order in the south panel is OK, Cancel, save settings, open settings, with help
        // added last.
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        getContentPane().add(jPanelSouth, java.awt.BorderLayout.SOUTH);
        
        // Help is looked up under the fixed key "IMGTJoinDialog", independent of the dialog title.
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		DialogHelp.processHelp("IMGTJoinDialog");
        	}
        });
        jButtonHelp.setText("ヘルプ");
        jPanelSouth.add(jButtonHelp);
        getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        
        jPanelCenter.setLayout(new BorderLayout(0, 0));
        jTextFieldOpen0.setHorizontalAlignment(SwingConstants.LEFT);
        // Each folder panel gets its own border string, which is separate from the
        // titledBorderOpen fields used as setting names.
        jPanelOpen0.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "補正画像フォルダ(右)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelOpen0.setLayout(borderLayout6);
        jButtonOpen0.addActionListener(new java.awt.event.ActionListener() {
           public void actionPerformed(ActionEvent e) {
           	jButtonOpen0_actionPerformed(e);
           }
        });
        jButtonOpen0.setText("選択...");
        jTextFieldOpen1.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonOpen1.setText("選択...");
        jButtonOpen1.addActionListener(new java.awt.event.ActionListener() {
           public void actionPerformed(ActionEvent e) {
           	jButtonOpen1_actionPerformed(e);
           }
        });
        jPanelOpen1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "補正画像フォルダ(右上)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelOpen1.setLayout(borderLayout7);
        jTextFieldOpen2.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonOpen2.setText("選択...");
        jButtonOpen2.addActionListener(new java.awt.event.ActionListener() {
           public void actionPerformed(ActionEvent e) {
           	jButtonOpen2_actionPerformed(e);
           }
        });
        jPanelOpen2.setBorder(new TitledBorder(null, "補正画像フォルダ(上)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelOpen2.setLayout(borderLayout8);
        jTextFieldOpen3.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonOpen3.setText("選択...");
        jButtonOpen3.addActionListener(new java.awt.event.ActionListener() {
           public void actionPerformed(ActionEvent e) {
           	jButtonOpen3_actionPerformed(e);
           }
        });
        jPanelOpen3.setBorder(new TitledBorder(null, "補正画像フォルダ(左上)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelOpen3.setLayout(borderLayout9);
        jButtonOpen4.addActionListener(new java.awt.event.ActionListener() {
           public void actionPerformed(ActionEvent e) {
           	jButtonOpen4_actionPerformed(e);
           }
        });
        jButtonOpen4.setText("選択...");
        jPanelOpen4.setBorder(new TitledBorder(null, "補正画像フォルダ(左)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelOpen4.setLayout(borderLayout15);
        jTextFieldOpen4.setHorizontalAlignment(SwingConstants.LEFT);
        // The folder column is a 9-row, 1-column grid: camera row, six folder rows, one spacer
        // label, then the output folder row, in the order they are added below.
        jPanelCenter.add(jPanelFolder, BorderLayout.CENTER);
        jPanelFolder.setLayout(gridLayout2);
        gridLayout2.setColumns(1);
        gridLayout2.setRows(9);
        jPanelOpen5.setBorder(new TitledBorder(null, "補正画像フォルダ(下)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelOpen5.setLayout(borderLayout110);
        jTextFieldOpen5.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonOpen5.addActionListener(new java.awt.event.ActionListener() {
           public void actionPerformed(ActionEvent e) {
           	jButtonOpen5_actionPerformed(e);
           }
        });
        jButtonOpen5.setText("選択...");
        jPanelOpen0.add(jTextFieldOpen0, java.awt.BorderLayout.CENTER);
        jPanelOpen0.add(jButtonOpen0, java.awt.BorderLayout.EAST);
        jPanelOpen5.add(jTextFieldOpen5, BorderLayout.CENTER);
        jPanelOpen5.add(jButtonOpen5, BorderLayout.EAST);
        jPanelOpen1.add(jTextFieldOpen1, java.awt.BorderLayout.CENTER);
        jPanelOpen1.add(jButtonOpen1, java.awt.BorderLayout.EAST);
        jPanelOpen2.add(jTextFieldOpen2, java.awt.BorderLayout.CENTER);
        jPanelOpen2.add(jButtonOpen2, java.awt.BorderLayout.EAST);
        jPanelOpen3.add(jTextFieldOpen3, java.awt.BorderLayout.CENTER);
        jPanelOpen3.add(jButtonOpen3, java.awt.BorderLayout.EAST);
        jPanelOpen4.add(jTextFieldOpen4, BorderLayout.CENTER);
        jPanelOpen4.add(jButtonOpen4, BorderLayout.EAST);
        // gridLayout3 keeps its default single row. Setting four columns fits the four camera
        // buttons side by side as 1, 3, 4, 5.
        gridLayout3.setColumns(4);
        // Three cameras is the built-in default. A stored setting loaded by updateIni in the
        // constructor can replace it.
        jRadioButtonCamera3.setSelected(true);
        jRadioButtonCamera3.setText("3台");
        jRadioButtonCamera3.addActionListener(new java.awt.event.ActionListener() {
           public void actionPerformed(ActionEvent e) {
               jRadioButtonCamera3_actionPerformed(e);
           }
        });
        jRadioButtonCamera5.setText("5台");
        jRadioButtonCamera5.addActionListener(new java.awt.event.ActionListener() {
           public void actionPerformed(ActionEvent e) {
               jRadioButtonCamera5_actionPerformed(e);
           }
        });
        jPanelFolder.add(jPanelCamera);
        jPanelCamera.setBorder(new TitledBorder(null, "カメラの台数", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCamera.setLayout(gridLayout3);
        jRadioButtonCamera4.addActionListener(new java.awt.event.ActionListener() {
           public void actionPerformed(ActionEvent e) {
               jRadioButtonCamera4_actionPerformed(e);
           }
        });
        jRadioButtonCamera4.setText("4台");
        // Adding all four buttons to one group makes choosing one deselect the rest. updateEnabled
        // relies on exactly one being on.
        buttonGroupCamera.add(jRadioButtonCamera3);
        buttonGroupCamera.add(jRadioButtonCamera5);
        buttonGroupCamera.add(jRadioButtonCamera4);
        buttonGroupCamera.add(jRadioButtonCamera1);
        // The one-camera button calls updateEnabled directly. The other three reach it through
        // their own handler methods.
        jRadioButtonCamera1.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		updateEnabled();
        	}
        });
        jRadioButtonCamera1.setText("1台");
        jPanelCamera.add(jRadioButtonCamera1);
        jPanelCamera.add(jRadioButtonCamera3, null);
        jPanelCamera.add(jRadioButtonCamera4, null);
        jPanelCamera.add(jRadioButtonCamera5, null);
        // Folder rows are added as right, top-right, top, top-left, left, bottom. This matches
        // indices 0 to 5 in selectOpen and the Open0 to Open5 fields.
        jPanelFolder.add(jPanelOpen0, null);
        jPanelFolder.add(jPanelOpen1, null);
        jPanelFolder.add(jPanelOpen2, null);
        jPanelFolder.add(jPanelOpen3, null);
        jPanelFolder.add(jPanelOpen4, null);
        jPanelFolder.add(jPanelOpen5, null);
        // The blank label takes one grid cell, so the output folder row sits apart from the input
        // folders.
        jPanelFolder.add(jLabelSpace1);
        jPanelFolder.add(jPanelSave0);
        jPanelSave0.setBorder(new TitledBorder(null, "連続画像保存フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelSave0.setLayout(borderLayout10);
        jTextFieldSave0.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonSave0.setText("選択...");
        jButtonSave0.addActionListener(new java.awt.event.ActionListener() {
           public void actionPerformed(ActionEvent e) {
               jButtonSave0_actionPerformed(e);
           }
        });
        jPanelSave0.add(jTextFieldSave0, java.awt.BorderLayout.CENTER);
        jPanelSave0.add(jButtonSave0, java.awt.BorderLayout.EAST);
        // The east side stacks the 7-by-2 size grid over the six-row numbering panel.
        getContentPane().add(jPanelEast, BorderLayout.EAST);
        jPanelEast.setLayout(new BorderLayout(0, 0));
        jTextFieldSizeY0B.setHorizontalAlignment(SwingConstants.RIGHT);
        // Built-in size defaults are 1500 for the B fields of positions 0, 1, 3 and 4 and 1000 for
        // all other heights and the width. Saved settings override them.
        jTextFieldSizeY0B.setText("1500");
        jTextFieldSizeY0A.setText("1000");
        jTextFieldSizeY0A.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldSizeY3B.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldSizeY3B.setText("1500");
        jTextFieldSizeY3A.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldSizeY3A.setText("1000");
        jPanelSizeX.setBorder(BorderFactory.createEtchedBorder());
        jPanelSizeX.setLayout(borderLayout4);
        jPanelSizeY2B.setBorder(BorderFactory.createEtchedBorder());
        jPanelSizeY2B.setLayout(borderLayout16);
        jPanelSizeY2A.setLayout(borderLayout11);
        jPanelSizeY2A.setBorder(BorderFactory.createEtchedBorder());
        jLabelPreSizeY0B.setText("高さ(右-上)　");
        jLabelPreSizeY0A.setText("高さ(右-下)　");
        jLabelPreSizeY3B.setText("高さ(左上-下)");
        jLabelPreSizeY3A.setText("高さ(左上-上)");
        jTextFieldSizeY2B.setText("1000");
        jTextFieldSizeY2B.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanelEast.add(jPanelImageSize, BorderLayout.CENTER);
        jPanelImageSize.setBorder(new TitledBorder(null, "画像サイズ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelImageSize.setLayout(gridLayout4);
        jTextFieldSizeY2A.setText("1000");
        jTextFieldSizeY2A.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanelSizeY1B.setBorder(BorderFactory.createEtchedBorder());
        jPanelSizeY1B.setLayout(borderLayout18);
        jPanelSizeY1A.setLayout(borderLayout13);
        jPanelSizeY1A.setBorder(BorderFactory.createEtchedBorder());
        jPanelSizeY4B.setLayout(borderLayout14B);
        jPanelSizeY4B.setBorder(BorderFactory.createEtchedBorder());
        jPanelSizeY4A.setBorder(BorderFactory.createEtchedBorder());
        jPanelSizeY4A.setLayout(borderLayout14AA);
        jLabelPreSizeY2B.setText("高さ(上-左)　");
        jLabelPreSizeY2A.setText("高さ(上-右)　");
        jTextFieldSizeX.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldSizeX.setScrollOffset(1944);
        jTextFieldSizeX.setText("1000");
        jLabelPreSizeX.setToolTipText("");
        jLabelPreSizeX.setText("幅　　　　　");
        jTextFieldSizeY1B.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldSizeY1B.setText("1500");
        jTextFieldSizeY1A.setText("1000");
        jTextFieldSizeY1A.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldSizeY4B.setText("1500");
        jTextFieldSizeY4B.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldSizeY4A.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldSizeY4A.setText("1000");
        jPanelSizeY0B.setLayout(borderLayout19);
        jPanelSizeY0B.setBorder(BorderFactory.createEtchedBorder());
        jPanelSizeY0A.setBorder(BorderFactory.createEtchedBorder());
        jPanelSizeY0A.setLayout(borderLayout5);
        jPanelSizeY3B.setBorder(BorderFactory.createEtchedBorder());
        jPanelSizeY3B.setLayout(borderLayout17);
        jPanelSizeY3A.setLayout(borderLayout12);
        jPanelSizeY3A.setBorder(BorderFactory.createEtchedBorder());
        jLabelPreSizeY1B.setText("高さ(右上-上)");
        // The grid has 7 rows and 2 columns. The 13 size panels below fill it row by row, so each
        // row pairs the A and B heights of one position, and the width panel sits alone in the
        // first cell of the seventh row.
        gridLayout4.setColumns(2);
        gridLayout4.setRows(7);
        jLabelPreSizeY1A.setText("高さ(右上-下)");
        jLabelPreSizeY4B.setText("高さ(左-下)　");
        jLabelPreSizeY4A.setText("高さ(左-上)　");
        jTextFieldSizeY5A.setText("1000");
        jTextFieldSizeY5A.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanelSizeY5A.setLayout(borderLayout14AA1);
        jPanelSizeY5A.setBorder(BorderFactory.createEtchedBorder());
        jLabelPreSizeY5A.setText("高さ(下-左)　");
        jTextFieldSizeY5B.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldSizeY5B.setText("1000");
        jPanelSizeY5B.setBorder(BorderFactory.createEtchedBorder());
        jPanelSizeY5B.setLayout(borderLayout14AA2);
        jLabelPreSizeY5B.setText("高さ(下-右)　");
        jPanelSizeY5B.add(jLabelPreSizeY5B, java.awt.BorderLayout.WEST);
        jPanelSizeY5B.add(jTextFieldSizeY5B, java.awt.BorderLayout.CENTER);
        jPanelSizeY0A.add(jLabelPreSizeY0A, java.awt.BorderLayout.WEST);
        jPanelSizeY0A.add(jTextFieldSizeY0A, java.awt.BorderLayout.CENTER);
        jPanelSizeY5A.add(jLabelPreSizeY5A, java.awt.BorderLayout.WEST);
        jPanelSizeY5A.add(jTextFieldSizeY5A, java.awt.BorderLayout.CENTER);
        jPanelSizeY0B.add(jLabelPreSizeY0B, java.awt.BorderLayout.WEST);
        jPanelSizeY0B.add(jTextFieldSizeY0B, java.awt.BorderLayout.CENTER);
        jPanelSizeY1A.add(jLabelPreSizeY1A, java.awt.BorderLayout.WEST);
        jPanelSizeY1A.add(jTextFieldSizeY1A, java.awt.BorderLayout.CENTER);
        jPanelSizeY1B.add(jLabelPreSizeY1B, java.awt.BorderLayout.WEST);
        jPanelSizeY1B.add(jTextFieldSizeY1B, java.awt.BorderLayout.CENTER);
        jPanelSizeY2A.add(jLabelPreSizeY2A, java.awt.BorderLayout.WEST);
        jPanelSizeY2A.add(jTextFieldSizeY2A, java.awt.BorderLayout.CENTER);
        jPanelSizeY2B.add(jLabelPreSizeY2B, java.awt.BorderLayout.WEST);
        jPanelSizeY2B.add(jTextFieldSizeY2B, java.awt.BorderLayout.CENTER);
        jPanelSizeY3A.add(jLabelPreSizeY3A, java.awt.BorderLayout.WEST);
        jPanelSizeY3A.add(jTextFieldSizeY3A, java.awt.BorderLayout.CENTER);
        jPanelSizeY3B.add(jLabelPreSizeY3B, java.awt.BorderLayout.WEST);
        jPanelSizeY3B.add(jTextFieldSizeY3B, java.awt.BorderLayout.CENTER);
        jPanelSizeY4A.add(jLabelPreSizeY4A, java.awt.BorderLayout.WEST);
        jPanelSizeY4A.add(jTextFieldSizeY4A, java.awt.BorderLayout.CENTER);
        jPanelSizeY4B.add(jLabelPreSizeY4B, java.awt.BorderLayout.WEST);
        jPanelSizeY4B.add(jTextFieldSizeY4B, java.awt.BorderLayout.CENTER);
        jPanelSizeX.add(jLabelPreSizeX, java.awt.BorderLayout.WEST);
        jPanelSizeX.add(jTextFieldSizeX, java.awt.BorderLayout.CENTER);
        // The add order decides the grid position: 0A, 0B, 1A, 1B and so on up to 5B, then X.
        // Reordering these calls moves fields between rows.
        jPanelImageSize.add(jPanelSizeY0A, null);
        jPanelImageSize.add(jPanelSizeY0B, null);
        jPanelImageSize.add(jPanelSizeY1A, null);
        jPanelImageSize.add(jPanelSizeY1B, null);
        jPanelImageSize.add(jPanelSizeY2A, null);
        jPanelImageSize.add(jPanelSizeY2B, null);
        jPanelImageSize.add(jPanelSizeY3A, null);
        jPanelImageSize.add(jPanelSizeY3B, null);
        jPanelImageSize.add(jPanelSizeY4A, null);
        jPanelImageSize.add(jPanelSizeY4B, null);
        jPanelImageSize.add(jPanelSizeY5A, null);
        jPanelImageSize.add(jPanelSizeY5B, null);
        jPanelImageSize.add(jPanelSizeX, null);
        jPanelEast.add(jPanelCenterSouth, BorderLayout.SOUTH);
        // A 6-row grid with 0 columns makes one column. Only four components are added (spacer,
        // count, start number, prefix), so the last two rows stay empty.
        jPanelCenterSouth.setLayout(new GridLayout(6, 0, 0, 0));
        jPanelCenterSouth.add(jLabelSpace0);
        jPanelCenterSouth.add(jPanelCountNumber);
        jPanelCountNumber.setLayout(borderLayout2);
        jPanelCountNumber.setBorder(BorderFactory.createEtchedBorder());
        jLabelPreCountNumber.setText("横の枚数");
        // Built-in defaults are 10 images per row, numbering from 1 and prefix "J". Each is
        // replaced if a stored value exists.
        jTextFieldCountNumber.setText("10");
        jTextFieldCountNumber.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanelCountNumber.add(jLabelPreCountNumber, java.awt.BorderLayout.WEST);
        jPanelCountNumber.add(jTextFieldCountNumber, java.awt.BorderLayout.CENTER);
        jPanelCenterSouth.add(jPanelStartNumber);
        jPanelStartNumber.setLayout(borderLayout14);
        jPanelStartNumber.setBorder(BorderFactory.createEtchedBorder());
        jLabelPreStartNumber.setText("開始番号");
        jTextFieldStartNumber.setText("1");
        jTextFieldStartNumber.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanelStartNumber.add(jLabelPreStartNumber, java.awt.BorderLayout.WEST);
        jPanelStartNumber.add(jTextFieldStartNumber, java.awt.BorderLayout.CENTER);
        jPanelCenterSouth.add(jPanelPrefix);
        jPanelPrefix.setBorder(BorderFactory.createEtchedBorder());
        jPanelPrefix.setLayout(borderLayout3);
        jLabelPrePrefix.setText("接頭辞");
        jTextFieldPrefix.setText("J");
        jTextFieldPrefix.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanelPrefix.add(jLabelPrePrefix, java.awt.BorderLayout.WEST);
        jPanelPrefix.add(jTextFieldPrefix, java.awt.BorderLayout.CENTER);
    }

    /**
     * Copies every setting between the widgets and a DialogInit store. The read flag picks the
     * direction, and the same sequence of calls serves both, so a setting added to one direction
     * is automatically added to the other. With f null the default file is used; otherwise the
     * chosen file, with appMediator's land report passed along.
     */
    private void updateIni(boolean read, File f) {
       // The store is opened under the dialog title. Two dialogs built with the same title read
       // and write the same settings.
       DialogInit init = new DialogInit(getTitle());
       // When loading, the file has to be read before the per-widget calls below so that they find
       // the values. When saving, the widgets are collected first and the file is written at the
       // end.
       if (read) {
           if (f == null) {
        	   init.readFile(); // defaultファイルを読み込み
           } else {
        	   init.readFile(f.getAbsolutePath(), appMediator.getLandReport()); // 選択されたファイルを読み込み
           }
       }
       // Only the one-camera button is given an explicit name here; the other three radio buttons
       // are passed without one.
       init.updateIni(jRadioButtonCamera1, "jRadioButtonCamera1", read);
       init.updateIni(jRadioButtonCamera3, read);
       init.updateIni(jRadioButtonCamera4, read);
       init.updateIni(jRadioButtonCamera5, read);
       // Folder fields are named by their titledBorder titles, for example "補正画像フォルダ(右)" for the
       // right folder.
       init.updateIni(jTextFieldOpen0, titledBorderOpen0.getTitle(), read);
       init.updateIni(jTextFieldOpen1, titledBorderOpen1.getTitle(), read);
       init.updateIni(jTextFieldOpen2, titledBorderOpen2.getTitle(), read);
       init.updateIni(jTextFieldOpen3, titledBorderOpen3.getTitle(), read);
       init.updateIni(jTextFieldOpen4, titledBorderOpen4.getTitle(), read);
       init.updateIni(jTextFieldOpen5, titledBorderOpen5.getTitle(), read);
       // Size and numbering fields are named by their label text exactly as set in jbInit,
       // including the trailing padding spaces, so editing a label also changes its setting name.
       init.updateIni(jTextFieldSizeY0A, jLabelPreSizeY0A.getText(), read);
       init.updateIni(jTextFieldSizeY0B, jLabelPreSizeY0B.getText(), read);
       init.updateIni(jTextFieldSizeY1A, jLabelPreSizeY1A.getText(), read);
       init.updateIni(jTextFieldSizeY1B, jLabelPreSizeY1B.getText(), read);
       init.updateIni(jTextFieldSizeY2A, jLabelPreSizeY2A.getText(), read);
       init.updateIni(jTextFieldSizeY2B, jLabelPreSizeY2B.getText(), read);
       init.updateIni(jTextFieldSizeY3A, jLabelPreSizeY3A.getText(), read);
       init.updateIni(jTextFieldSizeY3B, jLabelPreSizeY3B.getText(), read);
       init.updateIni(jTextFieldSizeY4A, jLabelPreSizeY4A.getText(), read);
       init.updateIni(jTextFieldSizeY4B, jLabelPreSizeY4B.getText(), read);
       init.updateIni(jTextFieldSizeY5A, jLabelPreSizeY5A.getText(), read);
       init.updateIni(jTextFieldSizeY5B, jLabelPreSizeY5B.getText(), read);
       init.updateIni(jTextFieldSizeX, jLabelPreSizeX.getText(), read);
       init.updateIni(jTextFieldCountNumber, jLabelPreCountNumber.getText(), read);
       init.updateIni(jTextFieldPrefix, jLabelPrePrefix.getText(), read);
       init.updateIni(jTextFieldStartNumber, jLabelPreStartNumber.getText(), read);
       init.updateIni(jTextFieldSave0, titledBorderSave0.getTitle(), read);
       // Saving to the default file returns at once. Otherwise the chosen file's absolute path is
       // used.
       if (!read) {
           if (f == null) {
               init.saveFile();
               return;
           }
           init.saveFile(f.getAbsolutePath(), appMediator.getLandReport()); // 選択されたファイルに保存する
       } else {
           // After loading, enabled states are recomputed from whichever camera button is now
           // selected, so the greyed-out fields match the loaded count.
           updateEnabled();
       }
   }

   /**
    * Enables or disables each optional position from the camera count. Each of positions 1 to 5 is
    * switched as a block: its folder field, its browse button and its two height labels and
    * fields. The right folder, its 0A and 0B heights, the width and the numbering fields are never
    * touched here.
    */
   private void updateEnabled() {
       boolean isCamera1 = jRadioButtonCamera1.isSelected();
       boolean isCamera3 = jRadioButtonCamera3.isSelected();
       boolean isCamera4 = jRadioButtonCamera4.isSelected();
       boolean isCamera5 = jRadioButtonCamera5.isSelected();
       boolean isO1 = false;
       boolean isO2 = false;
       boolean isO3 = false;
       boolean isO4 = false;
       boolean isO5 = false;
       // Position table: 1 camera enables none of positions 1–5. 3 cameras enables top (2) and
       // left (4). 4 cameras enables top, left and bottom (5). 5 cameras enables top-right (1),
       // top (2), top-left (3) and left (4). For example, choosing 4 cameras disables the
       // top-right and top-left rows and enables the bottom row.
       if (isCamera1) {
    	   // 何もしない
       } else if (isCamera3) {
           isO2 = true;
           isO4 = true;
       } else if (isCamera4) {
           isO2 = true;
           isO4 = true;
           isO5 = true;
       } else if (isCamera5) {
           isO1 = true;
           isO2 = true;
           isO3 = true;
           isO4 = true;
       }
       // Every flag is applied, including false, so switching from 5 to 3 cameras disables the
       // top-right and top-left rows again.
       jTextFieldOpen1.setEnabled(isO1);
       jButtonOpen1.setEnabled(isO1);
       jLabelPreSizeY1A.setEnabled(isO1);
       jLabelPreSizeY1B.setEnabled(isO1);
       jTextFieldSizeY1A.setEnabled(isO1);
       jTextFieldSizeY1B.setEnabled(isO1);
       jTextFieldOpen2.setEnabled(isO2);
       jButtonOpen2.setEnabled(isO2);
       jLabelPreSizeY2A.setEnabled(isO2);
       jLabelPreSizeY2B.setEnabled(isO2);
       jTextFieldSizeY2A.setEnabled(isO2);
       jTextFieldSizeY2B.setEnabled(isO2);
       jTextFieldOpen3.setEnabled(isO3);
       jButtonOpen3.setEnabled(isO3);
       jLabelPreSizeY3A.setEnabled(isO3);
       jLabelPreSizeY3B.setEnabled(isO3);
       jTextFieldSizeY3A.setEnabled(isO3);
       jTextFieldSizeY3B.setEnabled(isO3);
       jTextFieldOpen4.setEnabled(isO4);
       jButtonOpen4.setEnabled(isO4);
       jLabelPreSizeY4A.setEnabled(isO4);
       jLabelPreSizeY4B.setEnabled(isO4);
       jTextFieldSizeY4A.setEnabled(isO4);
       jTextFieldSizeY4B.setEnabled(isO4);
       jTextFieldOpen5.setEnabled(isO5);
       jButtonOpen5.setEnabled(isO5);
       jLabelPreSizeY5A.setEnabled(isO5);
       jLabelPreSizeY5B.setEnabled(isO5);
       jTextFieldSizeY5A.setEnabled(isO5);
       jTextFieldSizeY5B.setEnabled(isO5);
   }

   // 初期化する
   void initialize() {
       // Call before each showing so that a leftover true from an earlier OK isn't reported when
       // the dialog is later closed without pressing a button.
       isOK = false;
   }

   // OKが押されたか?
   boolean isOK() {
       // Read this after the modal dialog returns. True means checkValid passed and the settings
       // were saved to the default file.
       return isOK;
   }

   boolean isCamera1() {
    	// Exactly one of the four camera getters is expected to be true, because the buttons share
    	// one group.
    	return jRadioButtonCamera1.isSelected();
    }
    
   boolean isCamera3() {
       return jRadioButtonCamera3.isSelected();
   }

   boolean isCamera4() {
       return jRadioButtonCamera4.isSelected();
   }

   boolean isCamera5() {
       return jRadioButtonCamera5.isSelected();
   }

   // 補正画像フォルダ(右)
   String getFolderOpen0() {
       // Folder getters return the raw field text. checkValid ensures non-blank text only for the
       // folders the chosen camera count needs.
       return jTextFieldOpen0.getText();
   }

   // 補正画像フォルダ(右上)
   String getFolderOpen1() {
       return jTextFieldOpen1.getText();
   }

   // 補正画像フォルダ(上)
   String getFolderOpen2() {
       return jTextFieldOpen2.getText();
   }

   // 補正画像フォルダ(左上)
   String getFolderOpen3() {
       return jTextFieldOpen3.getText();
   }

   // 補正画像フォルダ(左)
   String getFolderOpen4() {
       return jTextFieldOpen4.getText();
   }

   // 補正画像フォルダ(下)
   String getFolderOpen5() {
       return jTextFieldOpen5.getText();
   }

   // 画像の幅
   int getSizeX() {
    	// Each numeric getter parses its field with StringUtil.parseInt. On OK, checkValid has
    	// already run checkInt on the width and on the heights for positions 0, 2 and 4 whatever
    	// the camera count.
    	return StringUtil.parseInt(jTextFieldSizeX.getText());
    }
    
    // 画像の高さ0A(右-下)
   int getSizeY0A() {
    	return StringUtil.parseInt(jTextFieldSizeY0A.getText());
    }
    
    // 画像の高さ0B(右-上)
   int getSizeY0B() {
    	return StringUtil.parseInt(jTextFieldSizeY0B.getText());
    }
    
    // 画像の高さY1A(右上-下)
   int getSizeY1A() {
       // The position-1 and position-3 heights are validated only when five cameras are chosen.
       // Read them only in that case if parsed values must be trusted.
       return StringUtil.parseInt(jTextFieldSizeY1A.getText());
   }
    
    // 画像の高さY1B(右上-上)
   int getSizeY1B() {
       return StringUtil.parseInt(jTextFieldSizeY1B.getText());
   }
    
    // 画像の高さY2A(上-右)
   int getSizeY2A() {
       return StringUtil.parseInt(jTextFieldSizeY2A.getText());
   }

    // 画像の高さY2B(上-左)
   int getSizeY2B() {
    	return StringUtil.parseInt(jTextFieldSizeY2B.getText());
    }

    // 画像の高さY3A(左上-上)
   int getSizeY3A() {
    	return StringUtil.parseInt(jTextFieldSizeY3A.getText());
    }
    
    // 画像の高さY3B(左上-下)
   int getSizeY3B() {
    	return StringUtil.parseInt(jTextFieldSizeY3B.getText());
    }
    
    // 画像の高さY4A(左-上)
   int getSizeY4A() {
    	return StringUtil.parseInt(jTextFieldSizeY4A.getText());
    }
    
    // 画像の高さY4B(左-下)
   int getSizeY4B() {
    	return StringUtil.parseInt(jTextFieldSizeY4B.getText());
    }
    
    // 画像の高さY5A(下-左)
   int getSizeY5A() {
    	// The position-5 heights are validated only with four cameras.
    	return StringUtil.parseInt(jTextFieldSizeY5A.getText());
    }
    
    // 画像の高さY5B(下-右)
   int getSizeY5B() {
    	return StringUtil.parseInt(jTextFieldSizeY5B.getText());
    }
    
    // 横の枚数
   int getCountNumber() {
    	// The number of images per row, checked by checkInt on OK.
    	return StringUtil.parseInt(jTextFieldCountNumber.getText());
    }
    
    // 接頭辞
   String getPrefix() {
    	// The prefix text, which checkValid requires to pass checkString.
    	return jTextFieldPrefix.getText();
    }
    
    // 開始番号
   int getStartNumber() {
    	// The starting number, checked by checkInt on OK.
    	return StringUtil.parseInt(jTextFieldStartNumber.getText());
    }
    
    // 連続画像保存フォルダ
   String getFolderSave0() {
    	// checkValid doesn't examine this field, so it can hold any text, blank included, after
    	// OK.
    	return jTextFieldSave0.getText();
    }
    
    // 有効性を調べる
    private boolean checkValid() {
        // The right folder is always checked, the top and left folders unless one camera is
        // selected. The diagonal folders are checked only with five cameras, and the bottom
        // folder only with four. The first failing check ends validation with false.
        if(!SwingUtil.checkString(getTitle(), titledBorderOpen0.getTitle(), jTextFieldOpen0)) {
        	return false;
        }
        boolean isCamera1 = jRadioButtonCamera1.isSelected();
        if(!isCamera1 && !SwingUtil.checkString(getTitle(), titledBorderOpen2.getTitle(), jTextFieldOpen2)) {
        	return false;
        }
        if(!isCamera1 && !SwingUtil.checkString(getTitle(), titledBorderOpen4.getTitle(), jTextFieldOpen4)) {
            return false;
        }
        boolean isCamera5 = jRadioButtonCamera5.isSelected();
        if (isCamera5) {
            if(!SwingUtil.checkString(getTitle(), titledBorderOpen1.getTitle(), jTextFieldOpen1)) {
                return false;
            }
            if(!SwingUtil.checkString(getTitle(), titledBorderOpen3.getTitle(), jTextFieldOpen3)) {
                return false;
            }
        }
        if(jRadioButtonCamera4.isSelected() && !SwingUtil.checkString(getTitle(), titledBorderOpen5.getTitle(), jTextFieldOpen5)) {
        	return false;
        }
        // The duplicate check covers folders 0 to 4 only: right, top-right, top, top-left and
        // left.
        String s[] = {jTextFieldOpen0.getText(), jTextFieldOpen1.getText(), jTextFieldOpen2.getText(), jTextFieldOpen3.getText(), jTextFieldOpen4.getText()};
        //カメラの台数が5台の場合はフォルダが重複していないかチェック
        if (isCamera5) {
            // With five cameras every pair among the five entries is compared, ten comparisons in
            // all, and the first match shows the warning and stops.
            for(int i=0; i<s.length-1;i++) {
            	for(int j=i+1; j<s.length;j++) {
                    // compareTo returning 0 means the strings are identical. Paths that differ
                    // only in letter case or a trailing separator count as different folders.
                    if(s[i].compareTo(s[j])==0) {
                       JOptionPane.showMessageDialog(this, "同じフォルダが指定されています。異なるフォルダを指定してください", getTitle(), JOptionPane.WARNING_MESSAGE);
                       return false;
                    }
                }
            }
            //カメラの台数が5台以外の場合はフォルダが重複していないかチェック
        } else if (!isCamera1) {
        	// With three or four cameras only even indices are compared: 0 against 2 and 4, then
        	// 2 against 4. These are right, top and left. The odd entries are the diagonal
        	// folders, which updateEnabled disables unless five cameras are chosen, so their text
        	// plays no part here.
        	for(int i=0; i<s.length-1;i+=2) {
            	for(int j=i+2; j<s.length;j+=2) {
                    if(s[i].compareTo(s[j])==0) {
                       JOptionPane.showMessageDialog(this, "同じフォルダが指定されています。異なるフォルダを指定してください", getTitle(), JOptionPane.WARNING_MESSAGE);
                       return false;
                    }
                }
            }
        }
        // Text and number checks follow the folder checks. The first failure stops validation, so
        // later fields are not examined.
        if(!SwingUtil.checkString(getTitle(), jLabelPrePrefix.getText(), jTextFieldPrefix)) {
        	return false;
        }
        // Start number, count, width and the heights of positions 0, 2 and 4 are checked with any
        // camera count, including one camera, where positions 2 and 4 are greyed out.
        if(!SwingUtil.checkInt(getTitle(), jLabelPreStartNumber.getText(), jTextFieldStartNumber, true)) {
        	return false;
        }
        if(!SwingUtil.checkInt(getTitle(), jLabelPreCountNumber.getText(), jTextFieldCountNumber, true)) {
        	return false;
        }
        if(!SwingUtil.checkInt(getTitle(), jLabelPreSizeY0A.getText(), jTextFieldSizeY0A, true)) {
        	return false;
        }
        if(!SwingUtil.checkInt(getTitle(), jLabelPreSizeY0B.getText(), jTextFieldSizeY0B, true)) {
        	return false;
        }
        if(!SwingUtil.checkInt(getTitle(), jLabelPreSizeY2A.getText(), jTextFieldSizeY2A, true)) {
        	return false;
        }
        if(!SwingUtil.checkInt(getTitle(), jLabelPreSizeY2B.getText(), jTextFieldSizeY2B, true)) {
        	return false;
        }
        if(!SwingUtil.checkInt(getTitle(), jLabelPreSizeY4A.getText(), jTextFieldSizeY4A, true)) {
        	return false;
        }
        if(!SwingUtil.checkInt(getTitle(), jLabelPreSizeY4B.getText(), jTextFieldSizeY4B, true)) {
        	return false;
        }
        if(!SwingUtil.checkInt(getTitle(), jLabelPreSizeX.getText(), jTextFieldSizeX, true)) {
        	return false;
        }
        // Diagonal heights are checked only with five cameras, matching the positions
        // updateEnabled enables.
        if (isCamera5) {
            if(!SwingUtil.checkInt(getTitle(), jLabelPreSizeY1A.getText(), jTextFieldSizeY1A, true)) {
            	return false;
            }
            if(!SwingUtil.checkInt(getTitle(), jLabelPreSizeY1B.getText(), jTextFieldSizeY1B, true)) {
            	return false;
            }
            if(!SwingUtil.checkInt(getTitle(), jLabelPreSizeY3A.getText(), jTextFieldSizeY3A, true)) {
            	return false;
            }
            if(!SwingUtil.checkInt(getTitle(), jLabelPreSizeY3B.getText(), jTextFieldSizeY3B, true)) {
            	return false;
            }
        }
        // Bottom heights are checked only with four cameras.
        if(jRadioButtonCamera4.isSelected()) {
            if(!SwingUtil.checkInt(getTitle(), jLabelPreSizeY5A.getText(), jTextFieldSizeY5A, true)) {
            	return false;
            }
            if(!SwingUtil.checkInt(getTitle(), jLabelPreSizeY5B.getText(), jTextFieldSizeY5B, true)) {
            	return false;
            }
        }
        // Reaching here means every check that applies to the chosen camera count has passed.
        return true;
    }

    /**
     * Lets the user pick a directory for folder row index (0 right, 1 top-right, 2 top, 3
     * top-left, 4 left, 5 bottom) and writes its absolute path into that row's field. A cancelled
     * chooser or a null selection leaves both the field and LastFolder slot 5 untouched.
     */
    private void selectOpen(int index) {
        // The chooser is built on first use and its start directory is taken from LastFolder slot
        // 5 only then. Later calls reuse it as it was last left.
        if (jFileChooserOpen == null) {
            jFileChooserOpen = new JFileChooser();
            jFileChooserOpen.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            // カレントディレクトリ処理
            LastFolder.updateCurrentDirectory(jFileChooserOpen, 5);
        }
        // ダイアログを表示する
        int selected = jFileChooserOpen.showOpenDialog(this);
        if (selected != JFileChooser.APPROVE_OPTION) {
        	return;
        }
        // 選択されたフォルダを取得する
        File f = jFileChooserOpen.getSelectedFile();
        if(f == null) {
        	return;
        }
        // 選択されたフォルダを保存する
        LastFolder.setFolderName(f, 5, null);
        // An index outside 0 to 5 matches no case. The folder is still recorded in LastFolder, but
        // no field changes.
        switch (index) {
        case 0: jTextFieldOpen0.setText(f.getAbsolutePath()); break;
        case 1: jTextFieldOpen1.setText(f.getAbsolutePath()); break;
        case 2: jTextFieldOpen2.setText(f.getAbsolutePath()); break;
        case 3: jTextFieldOpen3.setText(f.getAbsolutePath()); break;
        case 4: jTextFieldOpen4.setText(f.getAbsolutePath()); break;
        case 5: jTextFieldOpen5.setText(f.getAbsolutePath()); break;
        }
    }

    /**
     * Same pattern as selectOpen for the output folder. It uses a save-style chooser that is still
     * limited to directories, and LastFolder slot 6, so input and output browsing remember
     * separate places.
     */
    private void selectSave0() {
        if (jFileChooserSave0 == null) {
            jFileChooserSave0 = new JFileChooser();
            jFileChooserSave0.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            // カレントディレクトリ処理
            LastFolder.updateCurrentDirectory(jFileChooserSave0, 6);
        }
        // ダイアログを表示する
        int selected = jFileChooserSave0.showSaveDialog(this);
        // キャンセルが選択された場合は抜ける
        if (selected != JFileChooser.APPROVE_OPTION) {
        	return;
        }
        // 選択されたフォルダを取得する
        File f = jFileChooserSave0.getSelectedFile();
        if (f == null) {
        	return;
        }
        // 選択されたフォルダを保存する
        LastFolder.setFolderName(f, 6, null);
        jTextFieldSave0.setText(f.getAbsolutePath());
    }

    // 親フレームの位置と大きさから位置を調整する
    void setLocationToCenter(JFrame main) {
        // Centres this dialog over main and then clamps it to the screen. The dialog must already
        // have its final size, because a zero size would centre its corner instead.
        Dimension size0  = this.getSize();
        Dimension size1  = main.getSize();
        Dimension size2  = getToolkit().getScreenSize();
        Point  p   = main.getLocation();
        // Example: main at (100, 50) and 800×600 with a 400×300 dialog gives (100 + 200, 50 + 150)
        // = (300, 200).
        p.translate((size1.width-size0.width)/2, (size1.height-size0.height)/2);
        // The clamp keeps the dialog fully on screen. With a screen 1920 wide, a 600-wide dialog
        // and a computed x of 1700, x becomes min(1700, 1320) = 1320. A negative x becomes 0.
        p.x = Math.max(0, Math.min(p.x, size2.width-getSize().width));
        p.y = Math.max(0, Math.min(p.y, size2.height-getSize().height));
        this.setLocation(p.x, p.y);
    }

    /**
     * The order is validate, save to the default settings file, set isOK, dispose. A failed check
     * returns with the dialog still open so the user can correct the field.
     */
    private void jButtonOK_actionPerformed(ActionEvent e) {
        if(!checkValid()) {
        	return;
        }
        updateIni(false, null);
        isOK = true;
        // Disposing ends the modal wait in the caller. The widgets keep their values, so the
        // getters still work afterwards.
        dispose();
    }

    private void jButtonCancel_actionPerformed(ActionEvent e) {
        // Cancel saves nothing, so edits made in this session are lost.
        isOK = false;
        dispose();
    }

    private void jButtonInitSave_actionPerformed(ActionEvent e) {
       // Asks DialogInit for a target file, where null means the user cancelled. Current values
       // are written without checkValid, so invalid entries can be stored.
       File f = DialogInit.getFileSave(getTitle(), this);
       if(f != null) {
           updateIni(false, f);
       }
    }
    
    private void jButtonInitOpen_actionPerformed(ActionEvent e) {
        // Loads a chosen settings file into the widgets. updateIni then recomputes the enabled
        // states for the loaded camera count.
        File f = DialogInit.getFileOpen(getTitle(), this);
        if(f != null) {
            updateIni(true, f);
        }
    }

    private void jButtonOpen0_actionPerformed(ActionEvent e) {
        // Each browse button passes its row index to selectOpen, 0 for right up to 5 for bottom.
        // This must match the switch there.
        selectOpen(0);
    }

    private void jButtonOpen1_actionPerformed(ActionEvent e) {
        selectOpen(1);
    }

    private void jButtonOpen2_actionPerformed(ActionEvent e) {
        selectOpen(2);
    }

    private void jButtonOpen3_actionPerformed(ActionEvent e) {
        selectOpen(3);
    }

    private void jButtonOpen4_actionPerformed(ActionEvent e) {
        selectOpen(4);
    }

    private void jButtonOpen5_actionPerformed(ActionEvent e) {
        selectOpen(5);
    }

    private void jRadioButtonCamera4_actionPerformed(ActionEvent e) {
        // All camera buttons end up in updateEnabled, so the enabled rows change as soon as the
        // count is clicked.
        updateEnabled();
    }

    private void jRadioButtonCamera3_actionPerformed(ActionEvent e) {
        updateEnabled();
    }

    private void jRadioButtonCamera5_actionPerformed(ActionEvent e) {
       updateEnabled();
    }

    private void jButtonSave0_actionPerformed(ActionEvent e) {
        // The output folder's browse button uses its own chooser through selectSave0.
        selectSave0();
    }
}
