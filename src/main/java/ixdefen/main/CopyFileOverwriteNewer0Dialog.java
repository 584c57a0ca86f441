/*
 * Modal Swing dialog that collects the settings for comparing files between a source folder and a
 * destination folder: both paths, a file extension, whether to recurse, list-only versus
 * overwrite, and the copy method. The constructor builds the widgets in jbInit and then loads
 * saved values through updateIni. The caller shows the dialog, waits for it to close, checks isOK,
 * and reads the choices through the getters. OK validates the input, writes the current values to
 * the default settings file and closes the dialog. The settings buttons read or write a file the
 * user picks instead.
 */
package ixdefen.main;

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
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * フォルダ内のファイル全件について、2つのファイルセット間でタイムスタンプを比較し、もし、コピー元フォルダにあるファイルのタイムスタンプが新しかったら、上書きコピーする。
 * （現時点で、DOSコピー以外は未使用。）
 */
class CopyFileOverwriteNewer0Dialog extends JDialog {
  private static final long       serialVersionUID       = 1L;

  /**
   * Used as the dialog title prefix, as the label in validation messages, and as an argument when
   * creating DialogInit and choosing settings files.
   */
  private String                  menuName;
  private String                  classNameAction;
  private AppMediator             appMediator;

  /**
   * Set to true only by processButtonOk after validation passes; Cancel and initialize reset it to
   * false, so it tells the caller how the modal dialog was closed.
   */
  private boolean                 isOK;

  private final JTextField        jTextFieldOpenAny      = new JTextField();
  private final JTextField        jTextFieldSaveAny      = new JTextField();

  private final JPanel            jPanelCenter           = new JPanel();
  private final JPanel            jPanelSouth            = new JPanel();
  private final JButton           jButtonOK              = new JButton();
  private final JButton           jButtonCancel          = new JButton();
  private final JPanel            jPanelOpenAny          = new JPanel();
  private final JButton           jButtonOpenAny         = new JButton();
  private final BorderLayout      bl_jPanelOpenAny       = new BorderLayout();
  private final BorderLayout      bl_jPanelSaveAny       = new BorderLayout();
  private final JButton           jButtonSaveAny         = new JButton();
  private final JPanel            jPanelSaveAny          = new JPanel();
  private final JButton           jButtonInitSave        = new JButton();
  private final JButton           jButtonInitOpen        = new JButton();
  private final JButton           jButtonHelp            = new JButton();
  private final JRadioButton      jRadioButtonProcessListup = new JRadioButton("リストアップのみ");
  private final ButtonGroup       buttonGroupProcess     = new ButtonGroup();
  private final JPanel            jPanelCenterCenter     = new JPanel();
  private final JPanel            jPanelCommand          = new JPanel();
  private final JRadioButton      jRadioButtonCommandDos = new JRadioButton("DOSのCOPYコマンド");
  /**
   * Never enabled anywhere in this class, so DOS copy stays the only method the user can pick.
   */
  private final JRadioButton      jRadioButtonCommandStream = new JRadioButton("ファイルをリードし、保存する");
  private final ButtonGroup       buttonGroupCommand     = new ButtonGroup();
  private final JPanel            jPanelCenterNorth      = new JPanel();
  private final JPanel            jPanelCenterSouth      = new JPanel();
  /**
   * Empty filler that takes the first of the two grid rows in jPanelCenterSouth, pushing the
   * destination folder panel into the second row.
   */
  private final JLabel            jLabelSpace1           = new JLabel("");
  private final JRadioButton      jRadioButtonProcessOverwrite = new JRadioButton("上書きする");
  private final JPanel            jPanelOpenExtension    = new JPanel();
  private final JTextField        jTextFieldOpenExtension   = new JTextField();
  private final JPanel            jPanelFolderreRcursion = new JPanel();
  private final JCheckBox         jCheckBoxFolderRecursion = new JCheckBox("子フォルダ、孫フォルダ等も対象");

  /**
   * Builds the UI first so the widgets exist, then calls updateIni(true, initFile) to fill them
   * from settings. A null initFile loads the default settings file for this menu and action, and a
   * non-null one is read by absolute path. The load also refreshes the enabled state.
   */
  CopyFileOverwriteNewer0Dialog(String menuName, String classNameAction, File initFile,
      AppMediator appMediator) {
    super();

    this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

    this.menuName = menuName;
    this.classNameAction = classNameAction; // 設定ファイルで使用
    this.appMediator = appMediator;

    // An exception while building the UI is only printed, so construction still goes on to load
    // settings into whatever widgets were set up.
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
    updateIni(true, initFile);
  }

  /**
   * Creates the layout: a folder/extension/recursion block on top, process and method radio groups
   * in the middle, the destination folder below, and the action buttons at the bottom. It also
   * wires each button to its handler.
   */
  private void jbInit() throws Exception {
    jTextFieldOpenExtension.setHorizontalAlignment(JTextField.LEFT);
    jTextFieldOpenExtension.setText("java");
    jTextFieldOpenExtension.setColumns(10);
    jButtonOK.setText("OK");
    jButtonOK.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {
        processButtonOk();
      }
    });
    jButtonCancel.setText("キャンセル");
    jButtonCancel.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {
        processButtonCancel();
      }
    });
    // Being modal, showing the dialog blocks the caller until dispose runs, so isOK and the
    // getters can be read right after it returns.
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
    jPanelSouth.add(jButtonOK, null);
    jPanelSouth.add(jButtonCancel, null);
    jPanelSouth.add(jButtonInitSave, null);
    jPanelSouth.add(jButtonInitOpen, null);
    this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
    jPanelCenter.add(jPanelCenterCenter, BorderLayout.CENTER);
    jPanelCenterCenter.setLayout(new BorderLayout(0, 0));

    JPanel jPanelProcess = new JPanel();
    jPanelCenterCenter.add(jPanelProcess, BorderLayout.CENTER);
    jPanelProcess.setBorder(new TitledBorder(
      UIManager.getBorder("TitledBorder.border"), 
      "処理", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    // Two rows with zero columns make GridLayout derive the column count, stacking the two process
    // radio buttons vertically.
    jPanelProcess.setLayout(new GridLayout(2, 0, 0, 0));

    buttonGroupProcess.add(jRadioButtonProcessListup);
    jRadioButtonProcessListup.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jPanelProcess.add(jRadioButtonProcessListup);
    // List-only is the default, so with no saved settings the DOS option starts disabled once
    // updateEnabled runs.
    jRadioButtonProcessListup.setSelected(true);

    buttonGroupProcess.add(jRadioButtonProcessOverwrite);
    jRadioButtonProcessOverwrite.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jPanelProcess.add(jRadioButtonProcessOverwrite);

    jPanelCommand.setBorder(
        new TitledBorder(null, "方法", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelCenterCenter.add(jPanelCommand, BorderLayout.SOUTH);
    jPanelCommand.setLayout(new GridLayout(2, 0, 0, 0));
    buttonGroupCommand.add(jRadioButtonCommandDos);
    jRadioButtonCommandDos.setSelected(true);
    jPanelCommand.add(jRadioButtonCommandDos);
    buttonGroupCommand.add(jRadioButtonCommandStream);
    jRadioButtonCommandStream.setEnabled(false);
    jPanelCommand.add(jRadioButtonCommandStream);
    jPanelCenter.add(jPanelCenterNorth, BorderLayout.NORTH);
    jPanelCenterNorth.setLayout(new GridLayout(4, 0, 0, 0));
    jTextFieldOpenAny.setText("C:\\Welratro_pleiades_2022_12\\geocoach1\\src");
    jTextFieldOpenAny.setHorizontalAlignment(JTextField.LEFT);
    jPanelCenterNorth.add(jPanelOpenAny);
    jPanelOpenAny.setBorder(new TitledBorder(
        UIManager.getBorder("TitledBorder.border"), "コピー元のフォルダ", TitledBorder.LEADING,
        TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelOpenAny.setLayout(bl_jPanelOpenAny);
    jButtonOpenAny.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {
        DialogOpen.selectOpenAny(false, jTextFieldOpenAny, appMediator.getLandFrame());
      }
    });
    jButtonOpenAny.setText("選択...");
    jPanelOpenAny.add(jTextFieldOpenAny, BorderLayout.CENTER);
    jPanelOpenAny.add(jButtonOpenAny, BorderLayout.EAST);
    jPanelOpenExtension.setBorder(new TitledBorder(null,
        "拡張子（ドットは含まない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelCenterNorth.add(jPanelOpenExtension);
    // With zero rows and five columns, the single text field takes about one fifth of the panel
    // width.
    jPanelOpenExtension.setLayout(new GridLayout(0, 5, 0, 0));
    jPanelOpenExtension.add(jTextFieldOpenExtension);
    jPanelFolderreRcursion.setBorder(
        new TitledBorder(null, "再帰", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelCenterNorth.add(jPanelFolderreRcursion);
    jPanelFolderreRcursion.setLayout(new GridLayout(1, 0, 0, 0));
    jCheckBoxFolderRecursion.setSelected(true);
    jPanelFolderreRcursion.add(jCheckBoxFolderRecursion);
    jPanelCenter.add(jPanelCenterSouth, BorderLayout.SOUTH);
    jPanelCenterSouth.setLayout(new GridLayout(2, 0, 0, 0));
    jTextFieldSaveAny.setText("C:\\Welratro_pleiades_2026_03\\geocoach1\\src");
    jTextFieldSaveAny.setHorizontalAlignment(JTextField.LEFT);
    jButtonSaveAny.setText("選択...");
    jButtonSaveAny.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {
        DialogSave.selectSaveAny(false, jTextFieldSaveAny, appMediator.getLandFrame());
      }
    });
    jPanelCenterSouth.add(jLabelSpace1);
    jPanelCenterSouth.add(jPanelSaveAny);
    jPanelSaveAny.setBorder(new TitledBorder(
        UIManager.getBorder("TitledBorder.border"), "コピー先のフォルダ", TitledBorder.LEADING,
        TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelSaveAny.setLayout(bl_jPanelSaveAny);
    jPanelSaveAny.add(jTextFieldSaveAny, BorderLayout.CENTER);
    jPanelSaveAny.add(jButtonSaveAny, BorderLayout.EAST);
    this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
    jButtonHelp.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {
        DialogHelp.processHelp("CopyFileToLowercase0Dialog");
      }
    });
    jButtonHelp.setText("ヘルプ");
    jPanelSouth.add(jButtonHelp);
  }

  /**
   * iniファイルの読込み時、書き戻し時
   * 
   * @param isRead
   *          iniファイルを読込む
   * @param initFile
   *          iniファイル、既定のファイルを使う場合はnull
   */
  void updateIni(boolean isRead, File initFile) {
    // A fresh DialogInit is created on every call, so each read or write works only with the file
    // named here. Each key string below is shared by the read and the write paths.
    DialogInit dialogInit = new DialogInit(menuName, classNameAction);
    // When reading, the file must be loaded before the per-widget calls so they have values to
    // apply.
    if (isRead) {
      if (initFile == null) {
        dialogInit.readFile();
      } else {
        dialogInit.readFile(initFile.getAbsolutePath(), appMediator.getLandReport());
      }
    }

    // Called in the same order for both directions with isRead passed through. On read the stored
    // value goes into the widget; on write the widget value is recorded for the save that follows.
    dialogInit.updateIni(jTextFieldOpenAny, "jTextFieldOpenAny", isRead);
    dialogInit.updateIni(jTextFieldOpenExtension, "jTextFieldOpenExtension", isRead);
    dialogInit.updateIni(jCheckBoxFolderRecursion, "jCheckBoxFolderRecursion", isRead);
    dialogInit.updateIni(jRadioButtonProcessListup, "jRadioButtonProcessListup", isRead);
    dialogInit.updateIni(jRadioButtonProcessOverwrite, "jRadioButtonProcessOverwrite", isRead);
    dialogInit.updateIni(jRadioButtonCommandDos, "jRadioButtonCommandDos", isRead);
    dialogInit.updateIni(jRadioButtonCommandStream, "jRadioButtonCommandStream", isRead);
    dialogInit.updateIni(jTextFieldSaveAny, "jTextFieldSaveAny", isRead);

    // Saving happens only after every widget has been recorded. After a read, updateEnabled
    // re-syncs the DOS option with the loaded process choice.
    if (! isRead) {
      if (initFile == null) {
        dialogInit.saveFile();
      } else {
        dialogInit.saveFile(initFile.getAbsolutePath(), appMediator.getLandReport());
      }
    } else {
      updateEnabled();
    }
  }

  /**
   * The DOS method is enabled only while Overwrite is selected, because list-only copies nothing.
   * The stream option is left untouched.
   */
  private void updateEnabled() {
    boolean flag = jRadioButtonProcessOverwrite.isSelected();
    jRadioButtonCommandDos.setEnabled(flag);
  }

  /**
   * 対話ダイアログの初期化
   */
  void initialize() {
    updateEnabled();
    isOK = false;
  }

  boolean isOK() {
    return isOK;
  }

  /**
   * @return 入力フォルダ
   */
  String getOpenAny() {
    return jTextFieldOpenAny.getText();
  }

  /**
   * Returns the extension without a dot, for example "java", and gives "" rather than null.
   */
  String getOpenExtension() {
    String str = jTextFieldOpenExtension.getText();
    if (str == null) {
      return "";
    }
    return str;
  }

  boolean isFolderRecursion() {
    return jCheckBoxFolderRecursion.isSelected();
  }

  boolean isProcessListup() {
    return jRadioButtonProcessListup.isSelected();
  }

  boolean isProcessOverwrite() {
    return jRadioButtonProcessOverwrite.isSelected();
  }

  boolean isCommandDos() {
    return jRadioButtonCommandDos.isSelected();
  }

  boolean isCommandStream() {
    return jRadioButtonCommandStream.isSelected();
  }

  /**
   * @return 出力フォルダ
   */
  String getSaveAny() {
    return jTextFieldSaveAny.getText();
  }

  /**
   * @return true 項目はOK
   */
  private boolean checkValid() {
    if (!SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenAny)) {
      return false;
    }
    if (!SwingUtil.checkString(menuName, "出力フォルダ", jTextFieldSaveAny)) {
      return false;
    }
    if (jTextFieldOpenAny.getText().compareToIgnoreCase(jTextFieldSaveAny.getText()) == 0) {
      appMediator.showWarningDialog("入力フォルダと出力フォルダが同じです");
      return false;
    }
    return true;
  }

  /**
   * メインアプリケーションの中央に位置させる
   * 
   * @param jFrame
   *          親ウィンドウ
   */
  void setLocationToCenter(JFrame jFrame) {
    Dimension dialogGeometry = this.getSize();
    Dimension frameGeometry = jFrame.getSize();
    Dimension screenGeometry = this.getToolkit().getScreenSize();

    Point jFramePosition = jFrame.getLocation();
    jFramePosition.translate((frameGeometry.width - dialogGeometry.width) / 2,
        (frameGeometry.height - dialogGeometry.height) / 2);
    // The lower bound 0 is applied last, so if the dialog is larger than the screen it is pinned
    // to the top-left corner.
    jFramePosition.x = Math.max(0, Math.min(jFramePosition.x, screenGeometry.width - getSize().width));
    jFramePosition.y = Math.max(0, Math.min(jFramePosition.y, screenGeometry.height - getSize().height));
    this.setLocation(jFramePosition.x, jFramePosition.y);
  }

  /**
   * OKボタンが押された
   */
  private void processButtonOk() {
    if (!checkValid()) {
      return;
    }
    updateIni(false, null);
    isOK = true;
    this.dispose();
  }

  /**
   * キャンセルボタンが押された
   */
  private void processButtonCancel() {
    isOK = false;
    this.dispose();
  }

  /**
   * iniファイルを書き出しボタンが押された
   */
  private void processButtonInitSave() {
    File initFile = DialogInit.getFileSave(menuName, this);
    if (initFile != null) {
      updateIni(false, initFile);
    }
  }

  /**
   * iniファイルを読み込みボタンが押された
   */
  private void processButtonInitOpen() {
    File initFile = DialogInit.getFileOpen(menuName, this);
    if (initFile != null) {
      updateIni(true, initFile);
    }
  }
}
