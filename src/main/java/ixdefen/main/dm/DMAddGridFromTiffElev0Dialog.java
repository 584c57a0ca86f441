/*
 * Shows a modal settings dialog that collects the paths and options for adding grid points from
 * elevation TIFF data to DM files, and keeps those settings in an ini file through DialogInit. The
 * constructor builds the widgets in jbInit and then loads saved values through updateIni. The
 * caller can call initialize, show the dialog, and then, once it has closed, read isOK and the
 * getters for the chosen paths and options. OK validates the two DM paths and saves the settings
 * before closing. Cancel closes without saving. The buttons that save or open settings write or
 * read an ini file the user picks.
 */
package ixdefen.main.dm;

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
import ixdefen.util.StringUtil;

class DMAddGridFromTiffElev0Dialog extends JDialog {
  private static final long serialVersionUID = 1L;
  /**
   * Names the menu; it feeds the title, the DialogInit section and validation messages.
   */
  private String menuName;
  private String classNameAction;
  private AppMediator appMediator;
  /**
   * False until processOk passes validation; processCancel and initialize reset it to false.
   */
  private boolean isOK;

  private final JTextField jTextFieldOpenTif = new JTextField();
  private final JTextField jTextFieldSaveDm = new JTextField();
  private final JPanel jPanelCenter = new JPanel();
  private final JPanel jPanelSouth = new JPanel();
  private final JButton jButtonOK = new JButton();
  private final JButton jButtonCancel = new JButton();
  private final JPanel jPanelOpenTif = new JPanel();
  private final JButton jButtonOpenTif = new JButton();
  private final BorderLayout bl_jPanelOpenTif = new BorderLayout();
  private final BorderLayout bl_jPanelSaveDm = new BorderLayout();
  private final JButton jButtonSaveDm = new JButton();
  private final JPanel jPanelSaveDm = new JPanel();
  private final ButtonGroup buttonGroupFileOrFolderTif = new ButtonGroup();
  private final JButton jButtonInitSave = new JButton();
  private final JButton jButtonInitOpen = new JButton();
  private final JPanel jPanelFileOrFolderTif = new JPanel();
  private final JRadioButton jRadioButtonFileOrFolderFileTif = new JRadioButton("ファイルを指定");
  private final JRadioButton jRadioButtonFileOrFolderFolderTif = new JRadioButton("フォルダを指定");
  private final JButton jButtonHelp = new JButton();
  private final JPanel jPanelOpenTinTxt = new JPanel();
  private final JTextField jTextFieldOpenTinTxt = new JTextField();
  private final JButton jButtonOpenTinTxt = new JButton();
  private final JLabel jLabelSpace1 = new JLabel("");
  private final JLabel jLabelSpace2 = new JLabel("");
  private final JPanel jPanelDistanceFromElement = new JPanel();
  private final JCheckBox jCheckBoxDistanceFromElement = new JCheckBox("指定する");
  private final JTextField jTextFieldDistanceFromElement = new JTextField();
  private final JLabel jLabelSpace0 = new JLabel("");
  private final JPanel jPanelFileOrFolderDm = new JPanel();
  private final JRadioButton jRadioButtonFileOrFolderFileDm = new JRadioButton("ファイルを指定");
  private final JRadioButton jRadioButtonFileOrFolderFolderDm = new JRadioButton("フォルダを指定");
  private final ButtonGroup buttonGroupFileOrFolderDm = new ButtonGroup();
  private final JPanel jPanelOpenDm = new JPanel();
  private final JTextField jTextFieldOpenDm = new JTextField();
  private final JButton jButtonOpenDm = new JButton();
  private final JCheckBox jCheckBoxOpenTinTxt = new JCheckBox("指定する");

  /**
   * If jbInit throws, the stack trace is printed and construction goes on, so updateIni still
   * loads settings into whatever widgets were set up. A null fileIni makes updateIni read the
   * default settings location.
   */
  DMAddGridFromTiffElev0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
    setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
    this.menuName = menuName;
    this.classNameAction = classNameAction;
    this.appMediator = appMediator;
    try {
      jbInit();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    updateIni(true, fileIni);
  }

  /**
   * Builds the layout and wires every listener. The ten-row GridLayout on jPanelCenter gets
   * exactly ten children, and the order of the add calls decides the rows: the DM file-or-folder
   * choice, DM input, spacer, the TIFF file-or-folder choice, TIFF input, spacer, distance option,
   * TIN folder, spacer and DM output. Adding a row without raising the row count changes how the
   * grid wraps.
   */
  private void jbInit() throws Exception {
    jButtonOK.setText("OK");
    jButtonOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processOk();
      }
    });
    jButtonCancel.setText("キャンセル");
    jButtonCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processCancel();
      }
    });
    // Being modal makes setVisible block the caller until processOk or processCancel disposes the
    // dialog, so the getters are read after the user has finished.
    this.setModal(true);
    jButtonInitSave.setText("設定を保存");
    jButtonInitSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processInitSave();
      }
    });
    jButtonInitOpen.setText("設定を開く");
    jButtonInitOpen.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processInitOpen();
      }
    });
    jTextFieldOpenTif.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelOpenTif.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"TIFF(標高)(拡張子.tif)入力",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
    jPanelOpenTif.setLayout(bl_jPanelOpenTif);
    // The chooser's mode follows the TIFF file-or-folder radio button, and the chosen path is
    // written into jTextFieldOpenTif.
    jButtonOpenTif.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogOpen.selectOpenTif(
            jRadioButtonFileOrFolderFileTif.isSelected(),
            jTextFieldOpenTif, 0, appMediator.getLandFrame());
      }
    });
    jPanelCenter.setLayout(new GridLayout(10, 1, 0, 0));
    jPanelFileOrFolderDm.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"入力のファイル指定あるいはフォルダ指定",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
    jPanelCenter.add(jPanelFileOrFolderDm);
    jPanelFileOrFolderDm.setLayout(new GridLayout(0, 2, 0, 0));
    buttonGroupFileOrFolderDm.add(jRadioButtonFileOrFolderFileDm);
    // File mode is the default for DM input until updateIni loads a saved choice.
    jRadioButtonFileOrFolderFileDm.setSelected(true);
    jPanelFileOrFolderDm.add(jRadioButtonFileOrFolderFileDm);    
    buttonGroupFileOrFolderDm.add(jRadioButtonFileOrFolderFolderDm);
    jPanelFileOrFolderDm.add(jRadioButtonFileOrFolderFolderDm);
    jPanelOpenDm.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"DMファイル入力",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
    jPanelCenter.add(jPanelOpenDm);
    jPanelOpenDm.setLayout(new BorderLayout());
    jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelOpenDm.add(jTextFieldOpenDm, BorderLayout.CENTER);
    jButtonOpenDm.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogOpen.selectOpenDm(
                jRadioButtonFileOrFolderFileDm.isSelected(),
                jTextFieldOpenDm, appMediator.getLandFrame());
      }
    });
    jButtonOpenDm.setText("選択...");
    jPanelOpenDm.add(jButtonOpenDm, BorderLayout.EAST);
    jPanelCenter.add(jLabelSpace0);
    jPanelFileOrFolderTif.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"入力のファイル指定あるいはフォルダ指定",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
    jPanelCenter.add(jPanelFileOrFolderTif);
    jPanelFileOrFolderTif.setLayout(new GridLayout(0, 2, 0, 0));
    buttonGroupFileOrFolderTif.add(jRadioButtonFileOrFolderFileTif);
    jRadioButtonFileOrFolderFileTif.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jRadioButtonFileOrFolderFileTif.setSelected(true);
    jPanelFileOrFolderTif.add(jRadioButtonFileOrFolderFileTif);
    buttonGroupFileOrFolderTif.add(jRadioButtonFileOrFolderFolderTif);
    jRadioButtonFileOrFolderFolderTif.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jPanelFileOrFolderTif.add(jRadioButtonFileOrFolderFolderTif);
    jButtonOpenTif.setText("選択...");
    jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
    jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
    jPanelCenter.add(jPanelOpenTif);
    jPanelCenter.add(jLabelSpace1);
    jPanelDistanceFromElement.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"DMの要素に近いグリッドは除外する（メートル）水平距離",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
    jPanelCenter.add(jPanelDistanceFromElement);
    jCheckBoxDistanceFromElement.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jPanelDistanceFromElement.setLayout(new GridLayout(0, 7, 0, 0));
    jPanelDistanceFromElement.add(jCheckBoxDistanceFromElement);
    // Default distance shown before any settings are loaded; updateIni may overwrite it.
    jTextFieldDistanceFromElement.setText("1.0");
    jTextFieldDistanceFromElement.setHorizontalAlignment(SwingConstants.RIGHT);
    jPanelDistanceFromElement.add(jTextFieldDistanceFromElement);
    jPanelOpenTinTxt.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"河川、道路、射影部などのTIN(.txt)入力フォルダ",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
    jPanelCenter.add(jPanelOpenTinTxt);
    jPanelOpenTinTxt.setLayout(new BorderLayout());
    jTextFieldOpenTinTxt.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelOpenTinTxt.add(jTextFieldOpenTinTxt, BorderLayout.CENTER);
    jButtonOpenTinTxt.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The first argument is false, unlike the calls for the TIFF and DM choosers, which pass
        // the state of a radio button.
        DialogOpen.selectOpenTxt(false,
            jTextFieldOpenTinTxt, 0, appMediator.getLandFrame());
      }
    });
    jButtonOpenTinTxt.setText("選択...");
    jPanelOpenTinTxt.add(jButtonOpenTinTxt, BorderLayout.EAST);
    jCheckBoxOpenTinTxt.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    // The check box sits to the left of the path field, and updateEnabled ties the field and its
    // button to it.
    jPanelOpenTinTxt.add(jCheckBoxOpenTinTxt, BorderLayout.WEST);
    jPanelCenter.add(jLabelSpace2);
    jTextFieldSaveDm.setHorizontalAlignment(SwingConstants.LEFT);
    jButtonSaveDm.setText("選択...");
    jButtonSaveDm.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The output chooser's mode follows the DM input file-or-folder radio button, because this
        // dialog has no separate radio buttons for output.
        DialogSave.selectSaveDm(
            jRadioButtonFileOrFolderFileDm.isSelected(),
            jTextFieldSaveDm, appMediator.getLandFrame());
      }
    });
    jPanelSaveDm.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"DMファイル出力",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
    jPanelSaveDm.setLayout(bl_jPanelSaveDm);
    jPanelSaveDm.add(jTextFieldSaveDm, BorderLayout.CENTER);
    jPanelSaveDm.add(jButtonSaveDm, BorderLayout.EAST);
    jPanelCenter.add(jPanelSaveDm);
    jPanelSouth.add(jButtonOK, null);
    jPanelSouth.add(jButtonCancel, null);
    jPanelSouth.add(jButtonInitSave, null);
    jPanelSouth.add(jButtonInitOpen, null);
    this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
    this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
    jButtonHelp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogHelp.processHelp("DMAddGridFromTiffElev0Dialog");
      }
    });
    jButtonHelp.setText("ヘルプ");
    jPanelSouth.add(jButtonHelp);
  }

  /**
   * Moves the state of every widget to or from DialogInit under a key that matches the field name.
   * When isLoad is true, the file is read first and values go into the widgets. When it is false,
   * values are taken from the widgets and the file is written afterwards. A null fileIni uses
   * DialogInit's default file, and a non-null one uses its absolute path and reports through the
   * land report. A new input widget needs its own line here, or it will not be saved or restored.
   */
  void updateIni(boolean isLoad, File fileIni) {
    DialogInit dialogInit = new DialogInit(menuName, classNameAction);
    if (isLoad) {
      if (fileIni == null) {
        dialogInit.readFile();
      } else {
        dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
      }
    }
    // Both radio buttons of each group are stored, so a loaded file restores whichever one was
    // selected.
    dialogInit.updateIni(jRadioButtonFileOrFolderFileDm, "jRadioButtonFileOrFolderFileDm", isLoad);
    dialogInit.updateIni(jRadioButtonFileOrFolderFolderDm, "jRadioButtonFileOrFolderFolderDm", isLoad);
    dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isLoad);
    dialogInit.updateIni(jRadioButtonFileOrFolderFileTif, "jRadioButtonFileOrFolderFileTif", isLoad);
    dialogInit.updateIni(jRadioButtonFileOrFolderFolderTif, "jRadioButtonFileOrFolderFolderTif", isLoad);
    dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isLoad);
    dialogInit.updateIni(jCheckBoxDistanceFromElement, "jCheckBoxDistanceFromElement", isLoad);
    dialogInit.updateIni(jTextFieldDistanceFromElement, "jTextFieldDistanceFromElement", isLoad);
    dialogInit.updateIni(jCheckBoxOpenTinTxt, "jCheckBoxOpenTinTxt", isLoad);
    dialogInit.updateIni(jTextFieldOpenTinTxt, "jTextFieldOpenTinTxt", isLoad);
    dialogInit.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", isLoad);
    if (!isLoad) {
      if (fileIni == null) {
        dialogInit.saveFile();
      } else {
        dialogInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
      }
    } else {
      // After a load, the enabled states are recomputed from the check boxes that were just
      // restored. A save leaves the widgets as they are, so it needs no refresh.
      updateEnabled();
    }
  }

  /**
   * Enables the distance field only while its check box is ticked, and the TIN folder field and
   * its chooser button only while the TIN check box is ticked.
   */
  private void updateEnabled() {
    boolean selected = jCheckBoxDistanceFromElement.isSelected();
    jTextFieldDistanceFromElement.setEnabled(selected);
    selected = jCheckBoxOpenTinTxt.isSelected();
    jTextFieldOpenTinTxt.setEnabled(selected);
    jButtonOpenTinTxt.setEnabled(selected);
  }

  /**
   * Resets the dialog before it is shown again: the enabled states are refreshed and isOK is
   * cleared, so a result left from an earlier showing is not read as OK.
   */
  void initialize() {
    updateEnabled();
    isOK = false;
  }

  boolean isOK() {
    return isOK;
  }

  boolean isFileOrFolderFileDm() {
    return jRadioButtonFileOrFolderFileDm.isSelected();
  }

  String getOpenDm() {
    return jTextFieldOpenDm.getText();
  }

  boolean isFileOrFolderFileTif() {
    return jRadioButtonFileOrFolderFileTif.isSelected();
  }

  String getOpenTif() {
    return jTextFieldOpenTif.getText();
  }

  boolean isDistanceFromElement() {
    return jCheckBoxDistanceFromElement.isSelected();
  }

  /**
   * Parses the field text with StringUtil.parseDouble each time it is called. The field is
   * editable only while jCheckBoxDistanceFromElement is selected.
   */
  double getDistanceFromElement() {
    return StringUtil.parseDouble(jTextFieldDistanceFromElement.getText());
  }

  boolean isOpenTinTxt() {
    return jCheckBoxOpenTinTxt.isSelected();
  }

  String getOpenTinTxt() {
    return jTextFieldOpenTinTxt.getText();
  }

  String getSaveDm() {
    return jTextFieldSaveDm.getText();
  }

  /**
   * Centres the dialog over landFrame and keeps it on the screen. For example, a frame at (100,50)
   * of size 800x600 and a dialog of size 400x300 give (100+200, 50+150) = (300,200). That point is
   * then clamped to between 0 and the screen size minus the dialog size on each axis. If the
   * dialog is larger than the screen, the min gives a negative value and the max lifts it to 0.
   */
  void setLocationToCenter(JFrame landFrame) {
    Dimension dialogSize = this.getSize();
    Dimension frameSize = landFrame.getSize();
    Dimension screenSize = this.getToolkit().getScreenSize() ;
    Point frameLocation = landFrame.getLocation();
    // dialogLocation refers to the same Point object that getLocation returned, so translate moves
    // that object.
    Point dialogLocation = frameLocation;
    dialogLocation.translate(
        (frameSize.width - dialogSize.width) / 2,
        (frameSize.height - dialogSize.height) / 2);
    dialogLocation.x = Math.max(0, Math.min(dialogLocation.x, screenSize.width  - this.getSize().width));
    dialogLocation.y = Math.max(0, Math.min(dialogLocation.y, screenSize.height - this.getSize().height)); 
    this.setLocation(dialogLocation.x, dialogLocation.y);
  }

  /**
   * Checks only the DM input and DM output fields through SwingUtil.checkString, in that order,
   * with the menu name and a label for each field. It returns false at the first failure. The TIFF
   * and TIN paths are not checked here.
   */
  private boolean processCheckValid() {
    if (!SwingUtil.checkString(menuName, "DM入力", jTextFieldOpenDm)) {
      return false;
    }
    if (!SwingUtil.checkString(menuName, "DM出力", jTextFieldSaveDm)) {
      return false;
    }
    return true;
  }

  /**
   * Settings are written to the default ini only after validation passes. Invalid input leaves the
   * dialog open with isOK unchanged.
   */
  private void processOk() {
    if (!processCheckValid()) {
      return;
    }
    updateIni(false, null);
    isOK = true;
    dispose();
  }

  /**
   * Closes without saving, so edits made in this session are not kept in the default ini.
   */
  private void processCancel() {
    isOK = false;
    dispose();
  }

  /**
   * Writes the current widget values to a user-chosen file. The dialog stays open, and a null
   * result from the file chooser does nothing.
   */
  private void processInitSave() {
    File fileSave = DialogInit.getFileSave(menuName, this);
    if (fileSave != null) {
      updateIni(false, fileSave);
    }
  }

  /**
   * Loads widget values from a user-chosen file and refreshes the enabled states through
   * updateIni. Nothing changes if the chooser returns null.
   */
  private void processInitOpen() {
    File fileOpen = DialogInit.getFileOpen(menuName, this);
    if (fileOpen != null) {
      updateIni(true, fileOpen);
    }
  }
}
