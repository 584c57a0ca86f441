/*
 * Builds and runs a modal dialog that collects three folders (target, reference and output) and
 * one of two processing modes for copying pulse numbers from reference files into target files.
 * The constructor lays out the components in jbInit and then fills them from the default settings
 * store for this dialog title through updateIni. OK validates the three fields, writes the current
 * values back to that store, sets isOK and disposes. The accessors expose the result afterwards.
 * The save and open buttons write or read a settings file chosen by the user.
 */
package ixdefen.main.dem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;

class DEMRecoverPulseNumberDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  private AppMediator appMediator = null;
  /**
   * Set to true only by processButtonOk after validation and saving succeed. Cancel and
   * initialize() reset it to false; closing the window leaves it as it was.
   */
  private boolean isOK = false;

  //対象
  private JFileChooser jFileChooserFolderTarget = null;
  /**
   * The choosers stay null until their button is first pressed. The same instance is then reused,
   * so a later browse starts in the directory last visited.
   */
  private JFileChooser jFileChooserFolderRefer = null;
  //出力
  private JFileChooser jFileChooserFolderOutput = null;

  //対象
  private final JTextField jTextFieldFolderTarget = new JTextField();
  //出力
  private final JTextField jTextFieldFolderOutput = new JTextField();
  //参照
  private final JTextField jTextFieldFolderRefer = new JTextField();
  //S
  private final JPanel jPanelSouth = new JPanel();
  private final JButton jButtonOk = new JButton();
  private final JButton jButtonCancel = new JButton();
  //C
  private final JPanel jPanelCenter = new JPanel();
  private final BorderLayout borderLayout1 = new BorderLayout();
  //C-対象
  private final JPanel jPanelFolderTarget = new JPanel();
  private final JButton jButtonFolderTarget = new JButton();
  private final BorderLayout borderLayout2 = new BorderLayout();
  //C-出力
  private final JButton jButtonFolderOutput = new JButton();
  private final JPanel jPanelFolderOutput = new JPanel();
  private final BorderLayout borderLayout5 = new BorderLayout();
  private final JButton jButtonInitSave = new JButton();
  private final JButton jButtonInitOpen = new JButton();
  //C-参照
  private final JPanel jPanelFolderRefer = new JPanel();
  private final JButton jButtonFolderRefer = new JButton();
  private final BorderLayout borderLayout6 = new BorderLayout();
  //C-処理
  private final JPanel jPanelProcess = new JPanel();
  private final JRadioButton jRadioButtonProcessPositive = new JRadioButton();
  /**
   * Configured in jbInit as two rows and one column, one row per radio button.
   */
  private final GridLayout gridLayout1 = new GridLayout();
  private final JRadioButton jRadioButtonProcessNegative = new JRadioButton();
  /**
   * Makes the two radio buttons mutually exclusive. The positive mode is selected by default until
   * stored settings override it.
   */
  private final ButtonGroup buttonGroupProcess = new ButtonGroup();
  //CCN・CCS
  private final JPanel jPanelCenterNorth = new JPanel();
  private final JPanel jPanelCenterSouth = new JPanel();
  /**
   * Fills the first row of the two-row south grid, so the output panel sits in the second row.
   */
  private final JLabel jLabelSpace0 = new JLabel("");
  private final JButton jButtonHelp = new JButton("ヘルプ");

  DEMRecoverPulseNumberDialog(
      final String title,
      final AppMediator appMediator) {

    this.setTitle(title);
    this.appMediator = appMediator;

    // A failure while building the layout is only printed; construction continues and the stored
    // settings are still loaded.
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Must run after jbInit, because it writes the stored values into the components created
    // there.
    updateIni(true, null);
  }
  private void jbInit() throws Exception {
    this.getContentPane().setLayout(borderLayout1);
    jButtonOk.setText("OK");
    jButtonOk.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(final ActionEvent e) {
        processButtonOk();
      }
    });
    jButtonCancel.setText("キャンセル");
    jButtonCancel.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(final ActionEvent e) {
        processButtonCancel();
      }
    });
    this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    // Modal, so showing the dialog blocks the caller until dispose() is called by OK, Cancel or
    // closing the window.
    this.setModal(true);
    jButtonInitSave.setText("設定を保存");
    jButtonInitSave.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(final ActionEvent e) {
        processButtonInitSave();
      }
    });
    jButtonInitOpen.setText("設定を開く");
    jButtonInitOpen.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(final ActionEvent e) {
        processButtonInitOpen();
      }
    });

    //C-処理
    jPanelProcess.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelProcess.setLayout(gridLayout1);
    jRadioButtonProcessPositive.setSelected(true);
    jRadioButtonProcessPositive.setText("参照のパルス番号が1以上の場合、対象にセットする");
    gridLayout1.setColumns(1);
    gridLayout1.setRows(2);
    jRadioButtonProcessNegative.setText("参照のパルス番号が-9999,-8888の場合、対象にセットする");
    buttonGroupProcess.add(jRadioButtonProcessPositive);
    buttonGroupProcess.add(jRadioButtonProcessNegative);
    jPanelProcess.add(jRadioButtonProcessPositive, null);
    jPanelProcess.add(jRadioButtonProcessNegative, null);
    jPanelCenter.setLayout(new BorderLayout(0, 0));
    // Added without a constraint, so it takes the CENTER of jPanelCenter, between the target and
    // reference folders (NORTH) and the output folder (SOUTH).
    jPanelCenter.add(jPanelProcess);

    //S
    jPanelSouth.add(jButtonOk, null);
    jPanelSouth.add(jButtonCancel, null);
    jPanelSouth.add(jButtonInitSave, null);
    jPanelSouth.add(jButtonInitOpen, null);
    getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
    
    jButtonHelp.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        DialogHelp.processHelp("DEMRecoverPulseNumberDialog");
      }
    });
    jPanelSouth.add(jButtonHelp);
    
    //C
    getContentPane().add(jPanelCenter, BorderLayout.CENTER);
    jPanelCenter.add(jPanelCenterNorth, BorderLayout.NORTH);
    // Three rows but only two panels are added, so the third row stays empty as spacing.
    jPanelCenterNorth.setLayout(new GridLayout(3, 0, 0, 0));

    //C-対象
    jButtonFolderTarget.setText("選択...");
    jButtonFolderTarget.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        selectFolderTarget();
      }
    });

    jPanelCenterNorth.add(jPanelFolderTarget);
    jPanelFolderTarget.setBorder(new TitledBorder(null, "対象(納品)ファイル(国土基本図名*.txt)フォルダ(入力)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelFolderTarget.setLayout(borderLayout2);
    jTextFieldFolderTarget.setHorizontalAlignment(JTextField.RIGHT);
    jPanelFolderTarget.add(jTextFieldFolderTarget, BorderLayout.CENTER);
    jPanelFolderTarget.add(jButtonFolderTarget,  BorderLayout.EAST);

    //C-参照
    jTextFieldFolderRefer.setHorizontalAlignment(JTextField.RIGHT);
    jPanelCenterNorth.add(jPanelFolderRefer);
    jPanelFolderRefer.setBorder(new TitledBorder(null, "参照(貸与)ファイル(国土基本図名*.txt)フォルダ(入力)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelFolderRefer.setLayout(borderLayout6);
    jButtonFolderRefer.setText("選択...");
    jButtonFolderRefer.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        selectFolderRefer();
      }
    });
    jPanelFolderRefer.add(jTextFieldFolderRefer, BorderLayout.CENTER);
    jPanelFolderRefer.add(jButtonFolderRefer,  BorderLayout.EAST);

    jPanelCenter.add(jPanelCenterSouth, BorderLayout.SOUTH);
    jPanelCenterSouth.setLayout(new GridLayout(2, 0, 0, 0));
    //C-出力
    jTextFieldFolderOutput.setHorizontalAlignment(JTextField.RIGHT);

    jButtonFolderOutput.setText("選択...");
    jButtonFolderOutput.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        selectFolderOutput();
      }
    });

    jPanelCenterSouth.add(jLabelSpace0);
    jPanelCenterSouth.add(jPanelFolderOutput);
    jPanelFolderOutput.setBorder(new TitledBorder(null, "パルス番号をセットした対象(納品)ファイル出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelFolderOutput.setLayout(borderLayout5);
    jPanelFolderOutput.add(jTextFieldFolderOutput, BorderLayout.CENTER);
    jPanelFolderOutput.add(jButtonFolderOutput,  BorderLayout.EAST);
  }
  /**
   * When isRead is true, the file is read first: the default store when argInitFile is null,
   * otherwise that path together with the land report. The stored values are then pushed into the
   * components. When isRead is false, the component values are pulled into dialogInit first and
   * the file is saved afterwards. The quoted strings are the stored keys, so renaming one stops
   * existing settings from loading.
   */
  private void updateIni(final boolean isRead, final File argInitFile) {

    final DialogInit dialogInit = new DialogInit(this.getTitle());

    if (isRead) {
      if (argInitFile == null) {
        dialogInit.readFile();
      } else {
        dialogInit.readFile(argInitFile.getAbsolutePath(), this.appMediator.getLandReport());
      }
    }

    dialogInit.updateIni(
        this.jTextFieldFolderTarget,
        "jTextFieldFolderTarget",
        isRead);
    dialogInit.updateIni(
        this.jTextFieldFolderRefer,
        "jTextFieldFolderRefer",
        isRead);
    dialogInit.updateIni(
        this.jRadioButtonProcessPositive ,
        "jRadioButtonProcessPositive",
        isRead);
    dialogInit.updateIni(
        this.jRadioButtonProcessNegative,
        "jRadioButtonProcessNegative",
        isRead);
    dialogInit.updateIni(
        this.jTextFieldFolderOutput,
        "jTextFieldFolderOutput",
        isRead);
    // Saving comes only after all five updateIni calls, so the file holds every current value.
    if (!isRead) {
      if (argInitFile == null) {
        dialogInit.saveFile();
      } else {
        dialogInit.saveFile(argInitFile.getAbsolutePath(), this.appMediator.getLandReport());
      }
    } else {

      updateEnabled();
    }
  }
  private void updateEnabled() {
  }
  /**
   * Call before showing a reused dialog, so that an earlier OK is not reported again.
   */
  void initialize() {
    this.isOK = false;
  }
  /**
   * Checks target, reference and output in that order and stops at the first failure, which keeps
   * the dialog open. The label text passed matches each panel's border title. The radio buttons
   * need no check because the group keeps one of them selected.
   */
  private boolean checkValid() {
    //対象
    if (!SwingUtil.checkString(this.getTitle(), "対象(納品)ファイル(国土基本図名*.txt)フォルダ(入力)", this.jTextFieldFolderTarget)) {
      return false;
    }
    if (!SwingUtil.checkString(this.getTitle(), "参照(貸与)ファイル(国土基本図名*.txt)フォルダ(入力)", this.jTextFieldFolderRefer)) {
      return false;
    }
    //出力
    if (!SwingUtil.checkString(this.getTitle(), "パルス番号をセットした対象(納品)ファイル出力フォルダ", this.jTextFieldFolderOutput)) {
      return false;
    }
    return true;
  }
  boolean isOK() {
    return this.isOK;
  }
  /**
   * True selects the mode that copies reference pulse numbers of 1 or more. False selects the mode
   * for the reference values -9999 and -8888.
   */
  boolean isProcessPositive() {
    return this.jRadioButtonProcessPositive.isSelected();
  }
  //対象
  String getFolderTarget() {
    return this.jTextFieldFolderTarget.getText();
  }
  //参照
  String getFolderRefer() {
    return this.jTextFieldFolderRefer.getText();
  }
  //出力
  String getFolderOutput() {
    return this.jTextFieldFolderOutput.getText();
  }
  /**
   * Limited to directories. Cancelling or getting no selection leaves the field unchanged;
   * otherwise it receives the absolute path.
   */
  private void selectFolderTarget() {
    if (this.jFileChooserFolderTarget == null) {
      this.jFileChooserFolderTarget = new JFileChooser();
      this.jFileChooserFolderTarget.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    }
    if (this.jFileChooserFolderTarget.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
      return;
    }
    final File selectedFile = this.jFileChooserFolderTarget.getSelectedFile();

    if (selectedFile == null) {
      return;
    }
    this.jTextFieldFolderTarget.setText(selectedFile.getAbsolutePath());
  }
  private void selectFolderRefer() {
    if (this.jFileChooserFolderRefer == null) {
      this.jFileChooserFolderRefer = new JFileChooser();
      this.jFileChooserFolderRefer.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    }
    if (this.jFileChooserFolderRefer.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
      return;
    }
    final File selectedFile = this.jFileChooserFolderRefer.getSelectedFile();

    if (selectedFile == null) {
      return;
    }
    this.jTextFieldFolderRefer.setText(selectedFile.getAbsolutePath());
  }
  private void selectFolderOutput() {

    if (this.jFileChooserFolderOutput == null) {
      this.jFileChooserFolderOutput = new JFileChooser();
      this.jFileChooserFolderOutput.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    }
    // Uses the save-style chooser because the folder is a destination. Otherwise the handling
    // matches the input folders.
    if (this.jFileChooserFolderOutput.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
      return ;
    }
    final File selectedFile = this.jFileChooserFolderOutput.getSelectedFile();

    if (selectedFile == null) {
      return ;
    }
    this.jTextFieldFolderOutput.setText(selectedFile.getAbsolutePath());
  }
  /**
   * センターに移動
   * @param jFrameMain JFrame
   */
  void setLocationToCenter(final JFrame jFrameMain) {
    // Centres the dialog over the frame, then clamps it onto the screen. Example: frame at
    // (100,50) sized 800x600 and dialog sized 400x300 give (100+200, 50+150) = (300,200). On a
    // 1920x1080 screen, x is capped at 1920-400 = 1520 and y at 780, and negative values become 0.
    // Call this after the dialog has been sized; with a 0x0 size its corner lands on the frame
    // centre.
    final Dimension dimensionDialog = this.getSize();
    final Dimension dimensionFrame = jFrameMain.getSize();
    final Dimension dimensionScreen = this.getToolkit().getScreenSize();

    final Point point = jFrameMain.getLocation();
    point.translate((dimensionFrame.width -dimensionDialog.width) / 2, (dimensionFrame.height-dimensionDialog.height) / 2 );
    point.x = Math.max(0, Math.min(point.x, dimensionScreen.width -this.getSize().width));
    point.y = Math.max(0, Math.min(point.y, dimensionScreen.height -this.getSize().height));

    this.setLocation(point.x, point.y);
  }
  /**
   * On invalid input it returns and the dialog stays open. Values are saved to the default store
   * before disposing, so the next dialog built with this title starts with them.
   */
  private void processButtonOk() {
    if (!checkValid()) {
      return;
    }
    updateIni(false, null);
    this.isOK = true;
    this.dispose();
  }
  /**
   * Discards edits without saving, so the default store keeps its earlier values.
   */
  private void processButtonCancel() {
    this.isOK = false;
    this.dispose();
  }
  /**
   * A null result from the file selection skips saving. The dialog stays open, and isOK and the
   * default store are untouched.
   */
  private void processButtonInitSave() {
    //iniファイル選択
    final File fileSave = DialogInit.getFileSave(this.getTitle(), this);
    if (fileSave != null) {
      updateIni(false, fileSave);
    }
  }
  /**
   * Loading replaces the current field values and radio choice with those in the chosen file. The
   * dialog stays open for further edits.
   */
  private void processButtonInitOpen() {

    //iniファイル選択
    final File file = DialogInit.getFileOpen(this.getTitle(), this);
    if (file != null) {
      updateIni(true, file);
    }
  }
}
