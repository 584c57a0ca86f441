/*
 * Modal Swing dialog that collects the settings for turning a water-body polygon shapefile into
 * per-map-sheet polygon data. It gathers an input shapefile path, a plane rectangular coordinate
 * system, a map information level and two output folders. The constructor builds the layout with
 * jbInit, fills the coordinate combo box, then restores the last stored settings through
 * DialogInit keyed by the dialog title. The caller is expected to call initialize, show the dialog
 * (which blocks because it is modal), and then read isOK and the getters after it is disposed. OK
 * validates the input path, stores the settings and sets isOK; Cancel clears it.
 */
package ixdefen.main.shp;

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
import ixdefen.util.ErrorLog;

//======================================================================
class SHPPolygonToPlgCsvDialog
    extends JDialog
{
    private static final long serialVersionUID = 1L;

    /**
     * Supplies the land frame that parents the file choosers and the land report passed along when
     * settings are read from or written to a user-chosen file.
     */
    private AppMediator appMediator;

    /**
     * Set to true only by processOk after validation passes and settings are stored; initialize
     * and processCancel set it to false, and closing the window through its frame leaves it
     * unchanged.
     */
    private boolean isOK;

    /**
     * Filled by SwingUtil in the constructor; getCoordSystemNumber maps its zero-based selected
     * index to a one-based system number.
     */
    private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
    private final JTextField jTextFieldFolderOutputWaterTxt9 = new JTextField();
    private final JTextField jTextFieldFolderOutputWaterShp9 = new JTextField();
    /**
     * Input shapefile path; it is the only field that checkValid checks before OK is accepted.
     */
    private final JTextField jTextFieldShpWater9999 = new JTextField();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOk = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final BorderLayout borderLayout1 = new BorderLayout();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JPanel jPanelShpWater9999 = new JPanel();
    private final JButton jButtonShpWater9999 = new JButton();
    private final BorderLayout borderLayout7 = new BorderLayout();
    private final JPanel jPanelFolderOutputWaterTxt9 = new JPanel();
    private final BorderLayout borderLayout10 = new BorderLayout();
    private final JButton jButtonFolderOutputWaterTxt9 = new JButton();
    private final JButton jButtonFolderOutputWaterShp9 = new JButton();
    private final BorderLayout borderLayout12 = new BorderLayout();
    private final JPanel jPanelFolderOutputWaterShp9 = new JPanel();
    private final JButton jButtonHelp = new JButton("ヘルプ");
    private final JPanel jPanelCenter = new JPanel();
    private final JLabel jLabelSpace0 = new JLabel("");
    private final JPanel jPanelCoordSystemNumber = new JPanel();
    private final JPanel jPalenMapLevel = new JPanel();
    /**
     * All five map-level radio buttons join buttonGroupMapLevel in jbInit, so selecting one
     * deselects the others.
     */
    private final JRadioButton jRadioButtonMapLevel00250 = new JRadioButton();
    private final JRadioButton jRadioButtonMapLevel00500 = new JRadioButton();
    private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton();
    private final JRadioButton jRadioButtonMapLevel02500Four = new JRadioButton();
    private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton();
    private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
    private final JLabel jPanelSpace1 = new JLabel("");

    // --------------------------------------------------------------------
    SHPPolygonToPlgCsvDialog(
        String title,
        AppMediator appMediator)
    {        this.setTitle(title);
        this.appMediator = appMediator;
        try
        {
            // Any exception from building the layout is only printed, so the dialog is still
            // constructed, possibly with an incomplete layout.
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Runs before updateIni so the combo box already has its items when a stored selection is
        // applied to it.
        SwingUtil.initializeComboBoxCoordSystemNumber(this.jComboBoxCoordSystemNumber);

        // The title was set on the first line because updateIni creates DialogInit from
        // getTitle(); with a different title a different settings store would be read.
        this.updateIni(true, null);
    }

    // --------------------------------------------------------------------
    private void jbInit()
        throws Exception
    {
        this.getContentPane().setLayout(borderLayout1);
        jButtonOk.setText("OK");
        jButtonOk.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                SHPPolygonToPlgCsvDialog.this.processOk();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                SHPPolygonToPlgCsvDialog.this.processCancel();
            }
        });
        // Disposing on close ends the modal show just as OK and Cancel do, but without changing
        // isOK.
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Being modal, setVisible(true) blocks the caller until dispose, so results are read only
        // after the user has finished.
        this.setModal(true);
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                SHPPolygonToPlgCsvDialog.this.processInitSave();
            }
        });
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                SHPPolygonToPlgCsvDialog.this.processInitOpen();
            }
        });
        jTextFieldFolderOutputWaterShp9.setHorizontalAlignment(JTextField.LEFT);
        jButtonFolderOutputWaterShp9.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The chooser writes the chosen location into the Shp output text field; the
                // boolean and zero arguments are passed through to DialogSave as given.
                DialogSave.selectSaveShp(
                    false,
                    SHPPolygonToPlgCsvDialog.this.jTextFieldFolderOutputWaterShp9,
                    0,
                    SHPPolygonToPlgCsvDialog.this.appMediator.getLandFrame());
            }
        });

        // Zero rows with five columns lets GridLayout add rows as needed, so the five map-level
        // buttons fit in one row.
        GridLayout gridLayout2 = new GridLayout();
        gridLayout2.setColumns(5);
        gridLayout2.setRows(0);
        jPalenMapLevel.setLayout(gridLayout2);
        jTextFieldFolderOutputWaterTxt9.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelFolderOutputWaterTxt9.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                                              "図郭別の水部ポリゴンデータ（_plg.txt）（出力フォルダ）",
                                              TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelFolderOutputWaterTxt9.setLayout(borderLayout10);
        jButtonFolderOutputWaterTxt9.setText("選択...");
        jButtonFolderOutputWaterTxt9.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                DialogSave.selectSaveTxt(
                    false,
                    SHPPolygonToPlgCsvDialog.this.jTextFieldFolderOutputWaterTxt9,
                    0,
                    SHPPolygonToPlgCsvDialog.this.appMediator.getLandFrame());
            }
        });
        jPanelFolderOutputWaterTxt9.add(jTextFieldFolderOutputWaterTxt9, BorderLayout.CENTER);
        jPanelFolderOutputWaterTxt9.add(jButtonFolderOutputWaterTxt9, BorderLayout.EAST);
        jButtonFolderOutputWaterShp9.setText("選択...");
        jPanelFolderOutputWaterShp9.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                                              "図郭別の水部ポリゴンデータ（シェープファイル）（出力フォルダ）",
                                              TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelFolderOutputWaterShp9.setLayout(borderLayout12);
        jPanelFolderOutputWaterShp9.add(jTextFieldFolderOutputWaterShp9, BorderLayout.CENTER);
        jPanelFolderOutputWaterShp9.add(jButtonFolderOutputWaterShp9, BorderLayout.EAST);

        jPanelSouth.add(jButtonOk, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

        jButtonHelp.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Help content is looked up by the simple class name, so renaming the class
                // changes which help entry is shown.
                DialogHelp.processHelp(SHPPolygonToPlgCsvDialog.class.getSimpleName());
            }
        });
        jPanelSouth.add(jButtonHelp);

        jTextFieldShpWater9999.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelShpWater9999.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                                               "水部ポリゴンシェープ（入力ファイル）",
                                               TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelShpWater9999.setLayout(borderLayout7);
        jButtonShpWater9999.setText("選択...");
        jButtonShpWater9999.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Unlike the two output choosers, this one uses DialogOpen, because the field
                // holds an existing input shapefile.
                DialogOpen.selectOpenShp(
                    true,
                    SHPPolygonToPlgCsvDialog.this.jTextFieldShpWater9999,
                    0,
                    SHPPolygonToPlgCsvDialog.this.appMediator.getLandFrame());
            }
        });
        jPanelShpWater9999.add(jTextFieldShpWater9999, BorderLayout.CENTER);
        jPanelShpWater9999.add(jButtonShpWater9999, BorderLayout.EAST);

        jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系",
                                          TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
        jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);

        jPalenMapLevel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "地図情報レベル",
                                 TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        buttonGroupMapLevel.add(jRadioButtonMapLevel00250);
        jRadioButtonMapLevel00250.setText("250");
        jPalenMapLevel.add(jRadioButtonMapLevel00250);
        buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
        jRadioButtonMapLevel00500.setText("500");
        jPalenMapLevel.add(jRadioButtonMapLevel00500);
        buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
        jRadioButtonMapLevel01000.setText("1000");
        jPalenMapLevel.add(jRadioButtonMapLevel01000);
        buttonGroupMapLevel.add(jRadioButtonMapLevel02500Four);
        jRadioButtonMapLevel02500Four.setText("2500の4分割");
        jPalenMapLevel.add(jRadioButtonMapLevel02500Four);
        buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
        jRadioButtonMapLevel02500.setText("2500");
        // The 2500 level is the initial choice; the updateIni call in the constructor may replace
        // it with a stored selection.
        jRadioButtonMapLevel02500.setSelected(true);
        jPalenMapLevel.add(jRadioButtonMapLevel02500);

        // Seven rows: the input file, a spacer, the coordinate system, the map level, a spacer and
        // the two output folders, in that top-to-bottom order.
        jPanelCenter.setLayout(new GridLayout(7, 0, 0, 0));
        jPanelCenter.add(jPanelShpWater9999, null);
        jPanelCenter.add(jLabelSpace0, null);
        jPanelCenter.add(jPanelCoordSystemNumber, null);
        jPanelCenter.add(jPalenMapLevel, null);
        jPanelCenter.add(jPanelSpace1, null);
        jPanelCenter.add(jPanelFolderOutputWaterTxt9, null);
        jPanelCenter.add(jPanelFolderOutputWaterShp9, null);
        this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
    }

    // ----------------------------------------------------------------
    private void updateIni(
        boolean isLoad,
        File file)
    {
        // Settings are grouped under the dialog title, so dialogs sharing a title share stored
        // values.
        DialogInit dialogInit = new DialogInit(getTitle());
        if (isLoad == true)
        {
            // A null file means the default store; a file chosen through processInitOpen is read
            // from its absolute path, with the land report passed along.
            if (file == null)
            {
                dialogInit.readFile();
            }
            else
            {
                dialogInit.readFile(file.getAbsolutePath(), this.appMediator.getLandReport());
            }
        }
        // The same calls serve both directions: with isLoad true each control takes its value from
        // dialogInit, otherwise dialogInit takes the control's value. The string is the storage
        // key, so renaming a key orphans values saved earlier.
        dialogInit.updateIni(this.jTextFieldShpWater9999, "jTextFieldShpWater9999", isLoad);
        dialogInit.updateIni(this.jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isLoad);
        dialogInit.updateIni(this.jRadioButtonMapLevel00250, "jRadioButtonMapLevel00250", isLoad);
        dialogInit.updateIni(this.jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", isLoad);
        dialogInit.updateIni(this.jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", isLoad);
        dialogInit.updateIni(this.jRadioButtonMapLevel02500Four, "jRadioButtonMapLevel02500Four", isLoad);
        dialogInit.updateIni(this.jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", isLoad);
        // The keys for the two output folders differ from their field names; keep these strings
        // unchanged when renaming the fields, or previously saved folders will no longer load.
        dialogInit.updateIni(this.jTextFieldFolderOutputWaterTxt9, "FolderOutputWaterTxt", isLoad);
        dialogInit.updateIni(this.jTextFieldFolderOutputWaterShp9, "FolderOutputWaterShp", isLoad);

        // Saving happens only after every control has been copied into dialogInit, so the file
        // holds one complete set of values.
        if (isLoad == false)
        {
            if (file == null)
            {
                dialogInit.saveFile();
            }
            else
            {
                dialogInit.saveFile(file.getAbsolutePath(), this.appMediator.getLandReport());
            }
        }
        else
        {
            updateEnabled();
        }
    }

    // ----------------------------------------------------------------
    private void updateEnabled()
    {
    }

    // ----------------------------------------------------------------
    void initialize()
    {
        // Resets the result before each showing, so a previous OK does not carry over to the next
        // use of the dialog.
        this.isOK = false;
    }

    // ----------------------------------------------------------------
    private boolean checkValid()
    {
        // SwingUtil.checkString receives the title and a label for the field; a false result keeps
        // the dialog open and nothing is stored.
        if (SwingUtil.checkString(this.getTitle(), "水部ポリゴン", this.jTextFieldShpWater9999) == false)
        {
            return false;
        }
        return true;
    }

    // ----------------------------------------------------------------
    boolean isOK()
    {
        return this.isOK;
    }

    // ----------------------------------------------------------------
    String getShpWater9999()
    {
        return this.jTextFieldShpWater9999.getText();
    }

    // ----------------------------------------------------------------
    int getCoordSystemNumber()
    {
        // Example: the first combo item has index 0 and gives system 1. With no selection,
        // getSelectedIndex is -1, so this returns 0.
        return this.jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
    }

    // ----------------------------------------------------------------
    int getMapLevel()
    {
        // The checks follow button order, and the first selected button decides the result. Both
        // 2500 options return 2500, so callers tell them apart through isMapLevel2500Four.
        if (this.jRadioButtonMapLevel00250.isSelected() == true)
        {
            return 250;
        }
        else if (this.jRadioButtonMapLevel00500.isSelected() == true)
        {
            return 500;
        }
        else if (this.jRadioButtonMapLevel01000.isSelected() == true)
        {
            return 1000;
        }
        else if (this.jRadioButtonMapLevel02500Four.isSelected() == true)
        {
            return 2500;
        }
        else if (this.jRadioButtonMapLevel02500.isSelected() == true)
        {
            return 2500;
        }
        // Reached only when no button in the group is selected; the case is logged and 500 is
        // returned.
        ErrorLog.println("SHPPolygonToPlgCsvDialog::getMapLevel unknown");
        return 500;
    }

    // ----------------------------------------------------------------
    boolean isMapLevel2500Four()
    {
        // True only for the four-way split option; in that case getMapLevel also reports 2500.
        return this.jRadioButtonMapLevel02500Four.isSelected();
    }

    // ----------------------------------------------------------------
    String getFolderOutputWaterTxt9()
    {
        // Returns the raw text; checkValid does not check this folder, so it may be empty.
        return this.jTextFieldFolderOutputWaterTxt9.getText();
    }

    // ----------------------------------------------------------------
    String getFolderOutputWaterShp9()
    {
        return this.jTextFieldFolderOutputWaterShp9.getText();
    }

    // ----------------------------------------------------------------
    void setLocationToCenter(JFrame parent)
    {
        Dimension dialog = this.getSize();
        Dimension frame  = parent.getSize();
        Dimension screen = this.getToolkit().getScreenSize();
        Point point = parent.getLocation();
        // Centers the dialog over the parent frame. Example: a frame of 800x600 at (100,50) and a
        // 400x300 dialog give (100+200, 50+150) = (300,200).
        point.translate((frame.width - dialog.width) / 2
                      , (frame.height - dialog.height) / 2);
        // Clamps the position to the screen: min keeps the right and bottom edges on screen, and
        // max keeps the position from going negative. If the dialog is larger than the screen, min
        // yields a negative value and max turns it into 0.
        point.x = Math.max(0, Math.min(point.x, screen.width  - this.getSize().width));
        point.y = Math.max(0, Math.min(point.y, screen.height - this.getSize().height));
        this.setLocation(point.x, point.y);
    }

    // ----------------------------------------------------------------
    private void processOk()
    {
        // Invalid input returns early, so isOK stays false and the dialog remains open.
        if (this.checkValid() == false)
        {
            return;
        }
        // Stores the current values in the default store before closing, so the next construction
        // of this dialog restores them.
        this.updateIni(false, null);

        this.isOK = true;
        // dispose releases the modal setVisible call in the caller, which then reads isOK and the
        // getters.
        this.dispose();
    }

    // ----------------------------------------------------------------
    private void processCancel()
    {
        this.isOK = false;
        this.dispose();
    }

    // ----------------------------------------------------------------
    private void processInitSave()
    {
        // A null file, as when the chooser is dismissed, leaves everything untouched; otherwise
        // the current values are written to the chosen file.
        File file = DialogInit.getFileSave(getTitle(), this);
        if (file != null)
        {
            this.updateIni(false, file);
        }
    }

    // ----------------------------------------------------------------
    private void processInitOpen()
    {
        // Loading a chosen file overwrites the current control values with those stored in that
        // file.
        File file = DialogInit.getFileOpen(getTitle(), this);
        if (file != null)
        {
            this.updateIni(true, file);
        }
    }
}
