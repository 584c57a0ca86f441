/*
 * A modal Swing dialog that collects the DM input folder, the plane rectangular coordinate system
 * number and the output folder. The action reads them through the package-private getters once
 * setVisible returns and isOK() is true. The three controls are loaded from and saved to settings
 * through DialogInit, keyed by the dialog title. OK validates the input, saves the settings, sets
 * the flag and disposes; cancel and the close box leave the flag false. Only the two-argument
 * constructor sets appMediator, which the select buttons, warnings and settings reporting use.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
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
import ixdefen.util.Reportable;

/**
 * フォルダのDMファイルを図郭別のファイルに分割するダイアログ
 */
public class DMFromFolderToFolder8Dialog extends JDialog {
  /** シリアル番号 */
  private static final long serialVersionUID = 1L;
  /** アプリの中枢にあってデータを把握している仲介クラス */
  private AppMediator appMediator;
  /** OKボタンを押したかどうか */
  private boolean isOK;
  /** 平面直角座標系番号 */
  private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
  /** DMファイル入力フォルダ */
  private final JTextField jTextFieldOpenDm = new JTextField();
  /** DMファイル出力フォルダ */
  private final JTextField jTextFieldSaveDm = new JTextField();

  /**
   * コンストラクタ
   */
  public DMFromFolderToFolder8Dialog() {
    {
      // Lays out a one-column grid of three titled panels: input folder, coordinate system and
      // output folder.
      JPanel panel = new JPanel();
      getContentPane().add(panel, BorderLayout.CENTER);
      panel.setLayout(new GridLayout(0, 1, 0, 0));
      {
        JPanel panel1 = new JPanel();
        panel1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        panel.add(panel1);
        panel1.setLayout(new BorderLayout(0, 0));
        {
          jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
          panel1.add(jTextFieldOpenDm, BorderLayout.CENTER);
          jTextFieldOpenDm.setColumns(10);
        }
        {
          JButton jButtonOpenDm = new JButton("選択");
          jButtonOpenDm.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
              // The chosen path is written into the text field; getOpenDm later reads only that
              // text.
              DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
            }
          });

          panel1.add(jButtonOpenDm, BorderLayout.EAST);
        }
      }
      {
        JPanel panel1 = new JPanel();
        panel1.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        panel.add(panel1);
        panel1.setLayout(new BorderLayout());
        {
          panel1.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
        }
      }
      {
        JPanel panel1 = new JPanel();
        panel1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        panel.add(panel1);
        panel1.setLayout(new BorderLayout(0, 0));
        {
          jTextFieldSaveDm.setHorizontalAlignment(SwingConstants.LEFT);
          jTextFieldSaveDm.setColumns(10);
          panel1.add(jTextFieldSaveDm, BorderLayout.CENTER);
        }
        {
          JButton jButtonSaveDm = new JButton("選択");
          jButtonSaveDm.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
              DialogSave.selectSaveDm(false, jTextFieldSaveDm, appMediator.getLandFrame());
            }
          });
          panel1.add(jButtonSaveDm, BorderLayout.EAST);
        }
      }
    }
    {
      JPanel panel = new JPanel();
      getContentPane().add(panel, BorderLayout.SOUTH);
      panel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
      {
        JButton jButton = new JButton("OK");
        jButton.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            processButtonOk();
          }
        });
        panel.add(jButton);
      }
      {
        JButton jButton = new JButton("キャンセル");
        jButton.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            processButtonCancel();
          }
        });
        panel.add(jButton);
      }
      {
        JButton jButton = new JButton("設定を保存");
        jButton.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            processButtonInitSave();
          }
        });
        panel.add(jButton);
      }
      {
        JButton jButton = new JButton("設定を開く");
        jButton.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            processButtonInitOpen();
          }
        });
        panel.add(jButton);
      }
      {
        JButton jButton = new JButton("ヘルプ");
        jButton.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            // The help topic is looked up by this fixed string.
            DialogHelp.processHelp("DMFromFolderToFolder8Dialog");
          }
        });
        panel.add(jButton);
      }
    }
  }

  /**
   * コンストラクタ
   * 
   * @param title       ダイアログのタイトル
   * @param appMediator アプリの中枢
   */
  public DMFromFolderToFolder8Dialog(final String title,
      final AppMediator appMediator) {
    // this() builds all components first, so the combo box exists before it is filled and before
    // the stored values are applied.
    this();
    this.setTitle(title);
    this.appMediator = appMediator;
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    this.setModal(true);
    // The combo box must be filled before updateIni runs, so a stored selection has items to
    // match.
    SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
    updateIni(true, null);
  }

  /**
   * 設定項目をレポートする
   *
   * @param parm1_report レポート対象
   */
  void reportSetting(final Reportable parm1_report) { }

  /**
   * .iniを読み込んだり保存したりする
   *
   * @param isRead true:読込、false:保存
   * @param initialFile 標準ファイルではなく指定したファイル
   */
  private void updateIni(final boolean isRead, final File initialFile) {
    // Settings are keyed by the title, so setTitle must come before any call to this method.
    DialogInit dialogIni = new DialogInit(this.getTitle());
    if (isRead) {
      // 読み込み用
      if (initialFile == null) {
        dialogIni.readFile();
      } else {
        dialogIni.readFile(initialFile.getAbsolutePath(), appMediator.getLandReport());
      }
    }
    // Each control is tied to a fixed key. With isRead true the stored value goes into the
    // control; with false the control's value goes into the settings.
    dialogIni.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
    dialogIni.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
    dialogIni.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", isRead);
    // On saving, the file is written only after all three values have been copied out of the
    // controls.
    if (!isRead) {
      // 保存用
      if (initialFile == null) {
        dialogIni.saveFile();
      } else {
        dialogIni.saveFile(initialFile.getAbsolutePath(), appMediator.getLandReport());
      }
    } else {
      updateEnabled();
    }
    updateEnabled();
  }

  /**
   * 使用可不可を設定する
   */
  private void updateEnabled() { }

  /**
   * setVisibleの前に初期化する はじめはキャンセル
   */
  void initialize() {
    // Resetting here means a window closed with the close box, with no button pressed, counts as
    // cancel on each reuse.
    isOK = false;
  }

  /**
   * 設定したものが条件を満たすかどうか
   * 
   * @return true:条件を満たす。false:条件を満たさない
   */
  private boolean checkValid() {
    if (!SwingUtil.checkString(this.getTitle(), "DMファイル入力フォルダ", jTextFieldOpenDm)) {
      return false;
    }
    if (!SwingUtil.checkString(this.getTitle(), "DMファイル出力フォルダ", jTextFieldSaveDm)) {
      return false;
    }
    // 出力フォルダが入力フォルダと別か
    if (jTextFieldOpenDm.getText().compareTo(jTextFieldSaveDm.getText()) == 0) {
      appMediator.showWarningDialog("出力フォルダは入力フォルダとは別にしてください");
      return false;
    }
    return true;
  }

  /**
   * OKボタンを押したかどうか
   * 
   * @return true:OK、false:キャンセル
   */
  boolean isOK() {
    return isOK;
  }

  /**
   * DMファイル入力フォルダの取得
   * 
   * @return DMファイル入力フォルダ(設定未の時は""）
   */
  String getOpenDm() {
    return jTextFieldOpenDm.getText();
  }

  /**
   * 平面直角座標系番号の取得
   * 
   * @return 平面直角座標系番号（1から始まる整数）
   */
  int getCoordSystemNumber() {
    // Converts the zero-based combo index to a system number: index 0 gives 1. With nothing
    // selected, the index is -1 and the result is 0.
    return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
  }

  /**
   * DMファイル出力フォルダの取得
   * 
   * @return DMファイル出力フォルダ(設定未の時は""）
   */
  String getSaveDm() {
    return jTextFieldSaveDm.getText();
  }

  /**
   * 所定のフレームの中央にダイアログを配置
   * 
   * @param frame 基準フレーム
   */
  void setLocationToCenter(final JFrame frame) {
    Dimension dialogSize = this.getSize();
    Dimension frameSize = frame.getSize();
    Dimension screenSize = this.getToolkit().getScreenSize();
    Point dialogPosition = frame.getLocation();
    // Centres the dialog on the frame, then clamps it onto the screen. For example, a frame at
    // x=100 that is 800 wide with a 400-wide dialog gives x=300, kept within 0 to screen width
    // minus 400.
    dialogPosition.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
    dialogPosition.x = Math.max(0, Math.min(dialogPosition.x, screenSize.width - this.getSize().width));
    dialogPosition.y = Math.max(0, Math.min(dialogPosition.y, screenSize.height - this.getSize().height));
    this.setLocation(dialogPosition.x, dialogPosition.y);
  }

  /**
   * OKボタンが押されたときの処理
   */
  private void processButtonOk() {
    // On invalid input the dialog stays open and isOK stays false.
    if (!checkValid()) {
      return;
    }
    // The default settings file is updated only on a valid OK, not on cancel.
    updateIni(false, null);
    isOK = true;
    dispose();
  }

  /**
   * キャンセルボタンが押されたときの処理
   */
  private void processButtonCancel() {
    isOK = false;
    dispose();
  }

  /**
   * 設定をini用に保存ボタンが押されたときの処理
   */
  private void processButtonInitSave() {
    // A null result means the chooser was cancelled, and nothing is saved.
    File initialFile = DialogInit.getFileSave(this.getTitle(), this);
    if (initialFile != null) {
      updateIni(false, initialFile);
    }
  }

  /**
   * 設定をini用ファイルから読み込むボタンが押されたときの処理
   */
  private void processButtonInitOpen() {
    File initialFile = DialogInit.getFileOpen(this.getTitle(), this);
    if (initialFile != null) {
      // Loading from the chosen file overwrites the current values of all three controls.
      updateIni(true, initialFile);
    }
  }
}
