/*
 * Modal Swing dialog that collects the PLY-to-LAS settings: whether the input is a single file or
 * a folder, the input PLY path, the axis mapping and the LAS output path. Control values are saved
 * to and loaded from DialogInit settings keyed by the menu name and the action's class name: the
 * constructor loads from the default store or from a given ini file, OK saves to the default
 * store, and two buttons save or load a user-chosen ini file. The calling action reads the results
 * through the accessors once setVisible returns. initialize must be called before each showing so
 * that isOK starts as false.
 */
package ixdefen.main.ply;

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
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

//--------------------------------------------------------------------------
class PLYConvertToLas0Dialog extends JDialog
{
    private static final long   serialVersionUID = 1L ;

    /**
     * Supplies the owner frame for the file choosers and the report used when reading or writing
     * an explicit ini file.
     */
    private AppMediator     appMediator ;

    /**
     * Set true only by processButtonOK after validation; reset by initialize and by Cancel.
     */
    private boolean         isOK ;

    private String          menuName ;                  // for updateIni(), from calling action
    private String          classNameAction ;           // for updateIni(), from calling action

    //---------------------------- Center ----------------------------
    private final JTextField    jTextFieldOpenPly       = new JTextField() ;

    //###############################################################
    //        jPnel(Center)
    private final JPanel jPanelCenter = new JPanel();

    //        jPnel(South)
    private final JPanel jPanelSouth            = new JPanel();
    private final JButton jButtonOK             = new JButton();
    private final JButton jButtonCancel         = new JButton();

    private final JPanel jPanelOpenPly          = new JPanel();
    private final JButton jButtonOpenPly        = new JButton();
    private final BorderLayout bl_jPanelOpenPly = new BorderLayout();
    /**
     * Keeps the file and folder radio buttons mutually exclusive.
     */
    private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JPanel  jPanelFileOrFolder            = new JPanel();
    private final JRadioButton jRadioButtonFileOrFolderFile   = new JRadioButton("ファイルを指定");
    private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
    private final JButton  jButtonHelp                  = new JButton();
    private final JLabel   jLabelSpace0                 = new JLabel("");
    private final JPanel   jPanelSaveLas                = new JPanel();
    private final JTextField jTextFieldSaveLas          = new JTextField();
    private final JButton   jButtonSaveLas              = new JButton();
    private final JLabel   jLabelSpace1                 = new JLabel("");

    private final JPanel   jPanelCoordinateXyz        = new JPanel();
    /**
     * The selection among these two buttons is what getCoordinateXyz turns into 0 or 1.
     */
    private final JRadioButton jRadioButtonCoordnate_xyz_xyz       = new JRadioButton();
    private final JRadioButton jRadioButtonCoordnate_xyz_yx_minus_z    = new JRadioButton();
    /**
     * Keeps the two axis-mapping choices mutually exclusive.
     */
    private final ButtonGroup buttonGroupCoordinateXyz = new ButtonGroup();

    //-------------------------------
    PLYConvertToLas0Dialog(String menuName, String classNameAction, File iniFile, AppMediator appMediator)
    {
        // The title marks the dialog as usable from the batch processing menu.
        setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応") ;

        this.menuName = menuName ;
        this.classNameAction = classNameAction ;
        this.appMediator = appMediator ;

        // A failure while building the components is only printed; construction continues and the
        // settings are still loaded.
        try
        {
            jbInit() ;
        }
        catch (Exception ex)
        {
            ex.printStackTrace() ;
        }

        // Runs after jbInit because it writes into the components built there; a null iniFile
        // reads the default store.
        updateIni(true, iniFile) ;
    }

    //-------------------------------
    private void  jbInit() throws Exception
    {
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener()
        {
            public void  actionPerformed(ActionEvent e)
            {
                processButtonOK() ;
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener()
        {
            public void  actionPerformed(ActionEvent e)
            {
                processButtonCancel() ;
            }
        });
        // Modal, so the action's setVisible(true) call blocks until dispose is called.
        setModal(true);

        //-------------------------------
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new ActionListener()
        {
            public void  actionPerformed(ActionEvent e)
            {
                processButtonInitSave() ;
            }
        });

        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new ActionListener()
        {
            public void  actionPerformed(ActionEvent e)
            {
                processButtonInitOpen() ;
            }
        });

        jTextFieldOpenPly.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOpenPly.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "PLYファイル （入力ファイル、フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelOpenPly.setLayout(bl_jPanelOpenPly);
        // The chooser picks a file or a folder depending on the file/folder radio selection at the
        // time of the click.
        jButtonOpenPly.addActionListener(new ActionListener()
        {
            public void  actionPerformed(ActionEvent e)
            {
                DialogOpen.selectOpenPly(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenPly, appMediator.getLandFrame());
            }
        });
        // Six rows in this order: file/folder choice, input path, spacer, axis mapping, spacer,
        // output path.
        jPanelCenter.setLayout(new GridLayout(6, 1, 0, 0));
        jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelFileOrFolder);
        jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
        jRadioButtonFileOrFolderFile.addActionListener(new java.awt.event.ActionListener()
        {
            public void  actionPerformed(ActionEvent e)
            {
                updateEnabled() ;
            }
        });
        // The default selection only applies until updateIni loads saved values.
        jRadioButtonFileOrFolderFile.setSelected(true);
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        jRadioButtonFileOrFolderFolder.addActionListener(new java.awt.event.ActionListener()
        {
            public void  actionPerformed(ActionEvent e)
            {
                updateEnabled() ;
            }
        });
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        jButtonOpenPly.setText("選択...");
        jPanelOpenPly.add(jTextFieldOpenPly, BorderLayout.CENTER);
        jPanelOpenPly.add(jButtonOpenPly, BorderLayout.EAST);

        jPanelCenter.add(jPanelOpenPly);
        jPanelCenter.add(jLabelSpace0);

        //-------------------------------
        jPanelCoordinateXyz.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "座標の対応", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelCoordinateXyz);
        // Zero rows with two columns lays the two mapping buttons out side by side, adding rows as
        // needed.
        GridLayout  grid = new GridLayout();
        grid.setColumns(2);
        grid.setRows(0);
        jPanelCoordinateXyz.setLayout(grid);
        buttonGroupCoordinateXyz.add(jRadioButtonCoordnate_xyz_xyz);
        jRadioButtonCoordnate_xyz_xyz.setText("X, Y, Z ⇒ X, Y, Z");
        jRadioButtonCoordnate_xyz_xyz.setSelected(true);
        jPanelCoordinateXyz.add(jRadioButtonCoordnate_xyz_xyz);
        buttonGroupCoordinateXyz.add(jRadioButtonCoordnate_xyz_yx_minus_z);
        jRadioButtonCoordnate_xyz_yx_minus_z.setText("X, Y, Z ⇒ Y, X, -Z");
        jPanelCoordinateXyz.add(jRadioButtonCoordnate_xyz_yx_minus_z);

        jPanelCenter.add(jLabelSpace1);

        //-------------------------------
        jPanelSaveLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル （出力ファイル、フォルダ） ポイント", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveLas);

        jPanelSaveLas.setLayout(new BorderLayout());
        jTextFieldSaveLas.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
        jButtonSaveLas.addActionListener(new ActionListener()
        {
            public void  actionPerformed(ActionEvent e)
            {
                // The output chooser also follows the file/folder radio, picking a LAS file or an
                // output folder.
                DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLas, appMediator.getLandFrame()) ;
            }
        });
        jButtonSaveLas.setText("選択...");
        jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);

        //-------------------------------
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);

        getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

        // The help key passed here is this dialog's class name.
        jButtonHelp.addActionListener(new ActionListener()
        {
            public void  actionPerformed(ActionEvent e)
            {
                DialogHelp.processHelp("PLYConvertToLas0Dialog") ;
            }
        });
        jButtonHelp.setText("ヘルプ");
        jPanelSouth.add(jButtonHelp);
    }

    //-------------------------------
    void  updateIni(boolean isRead, File iniFile)
    {
        // A fresh DialogInit each call; the same menu name and class name must be used for both
        // reading and writing or the saved values will not be found.
        DialogInit  dialogInit = new DialogInit(menuName, classNameAction) ;

        if (isRead)
        {
            // With no ini file the default store is read; otherwise the given path is read, with
            // problems sent to the report.
            if (iniFile == null)
            {
                dialogInit.readFile() ;
            }
            else
            {
                dialogInit.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport()) ;
            }
        }

        // Each call copies one control to or from the settings under a fixed key, in the direction
        // given by isRead; renaming a key abandons values saved under the old name.
        dialogInit.updateIni(jRadioButtonFileOrFolderFile,             "jRadioButtonFileOrFolderFile",       isRead) ;
        dialogInit.updateIni(jRadioButtonFileOrFolderFolder,           "jRadioButtonFileOrFolderFolder",     isRead) ;
        dialogInit.updateIni(jTextFieldOpenPly,                        "jTextFieldOpenPly",                  isRead) ;
        dialogInit.updateIni(jRadioButtonCoordnate_xyz_xyz,            "jRadioButtonCoordnate_xyz_xyz",      isRead) ;
        dialogInit.updateIni(jRadioButtonCoordnate_xyz_yx_minus_z,     "jRadioButtonCoordnate_xyz_yx_minus_z", isRead) ;
        dialogInit.updateIni(jTextFieldSaveLas,                        "jTextFieldSaveLas",                  isRead) ;

        // Writing happens only after all controls have been copied into dialogInit.
        if (!isRead)
        {
            if (iniFile == null)
            {
                dialogInit.saveFile() ;
            }
            else
            {
                dialogInit.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport()) ;
            }
        }
        else
        {
            // After a read the enabled state is refreshed to match the loaded radio selection.
            updateEnabled() ;
        }
    }

    //-------------------------------
    private void  updateEnabled()
    {
        // no controls depend on the file / folder selection
    }

    //-------------------------------
    void  initialize()
    {
        // Does not reload settings, so the fields keep whatever they held after the last showing.
        updateEnabled() ;

        isOK = false ;
    }

    //-------------------------------
    boolean  isOK()
    {
        return  isOK ;
    }

    //-------------------------------
    boolean  isFileOrFolderFile()
    {
        return  jRadioButtonFileOrFolderFile.isSelected() ;
    }

    //-------------------------------
    String  getOpenPly()
    {
        return  jTextFieldOpenPly.getText() ;
    }

    //-------------------------------
    void  reportCoordinateXyz(LandReport landReport)
    {
        landReport.report(Reportable.REPORT, jRadioButtonCoordnate_xyz_xyz.getText() + " = " + jRadioButtonCoordnate_xyz_xyz.isSelected()) ;
        landReport.report(Reportable.REPORT, jRadioButtonCoordnate_xyz_yx_minus_z.getText() + " = " + jRadioButtonCoordnate_xyz_yx_minus_z.isSelected()) ;
    }

    //-------------------------------
    int  getCoordinateXyz()
    {
        // Returns 0 for X, Y, Z unchanged and 1 for Y, X, -Z; if neither is selected it logs the
        // problem and falls back to 0.
        if (jRadioButtonCoordnate_xyz_xyz.isSelected())
        {
            return  0 ;
        }
        else if (jRadioButtonCoordnate_xyz_yx_minus_z.isSelected())
        {
            return  1 ;
        }
        ErrorLog.println("PLYConvertToLas0Dialog::getCoordinateXyz unknown") ;
        return  0 ;
    }

    //-------------------------------
    String  getSaveLas()
    {
        return  jTextFieldSaveLas.getText() ;
    }

    //-------------------------------
    private boolean  checkValid()
    {
        // Only the input path field is checked; an empty output path is allowed through.
        if (!SwingUtil.checkString(menuName, "グリッドファイル(.csv .txt .dat)(入力ファイル、フォルダ)", jTextFieldOpenPly))
        {
            return  false ;
        }
        return  true ;
    }

    //-------------------------------
    void  setLocationToCenter(JFrame jframe)
    {
        // The dialog must already have a size (pack is called first), otherwise the centring would
        // use a zero size.
        Dimension   dimension0 = this.getSize() ;
        Dimension   dimension1 = jframe.getSize() ;
        Dimension   dimensionScreen = this.getToolkit().getScreenSize() ;
        Point       point = jframe.getLocation() ;
        // Example: a 800x600 frame at (100, 100) and a 400x300 dialog give (100 + 200, 100 + 150)
        // = (300, 250).
        point.translate((dimension1.width - dimension0.width) / 2, (dimension1.height - dimension0.height) / 2);
        // Clamps the position so the dialog stays on screen; a negative result becomes 0.
        point.x = Math.max(0, Math.min(point.x, dimensionScreen.width  - this.getSize().width));
        point.y = Math.max(0, Math.min(point.y, dimensionScreen.height - this.getSize().height)) ;
        this.setLocation(point.x, point.y);
    }

    //-------------------------------
    private void  processButtonOK()
    {
        if (!checkValid())
        {
            return ;
        }

        // OK saves to the default store before closing, so the next construction of the dialog
        // reloads these values.
        updateIni(false, null) ;

        isOK = true ;
        // Disposing ends the modal wait in the action, which then reads isOK.
        dispose() ;
    }

    //-------------------------------
    private void  processButtonCancel()
    {
        // Cancel closes without saving any settings.
        isOK = false ;
        dispose() ;
    }

    //-------------------------------
    private void  processButtonInitSave()
    {
        File    directory = DialogInit.getFileSave(menuName, this) ;
        // A null result, from a cancelled chooser, leaves everything unchanged.
        if (directory != null)
        {
            updateIni(false, directory) ;
        }
    }

    //-------------------------------
    private void  processButtonInitOpen()
    {
        File    directory = DialogInit.getFileOpen(menuName, this) ;
        if (directory != null)
        {
            // Loading from the chosen file overwrites the current control values.
            updateIni(true, directory) ;
        }
    }
}
