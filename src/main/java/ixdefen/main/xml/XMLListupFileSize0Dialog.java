/*
 * Modal settings dialog for the file-size listing action, holding the input folder, the CSV output
 * path and a fixed "over 50MB" checkbox. updateIni moves these values between the fields and a
 * settings file in either direction. The constructor reads the default file or a given one, and OK
 * saves to the default file. OK validates only the input folder, stores the settings, sets isOK
 * and disposes the dialog; Cancel clears isOK and disposes it. The owning action calls initialize
 * before each use, then reads isOK, getOpenXml and getSaveCsv0.
 */
package ixdefen.main.xml;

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
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * ファイルのサイズを調べるダイアログ<br>
 */
class XMLListupFileSize0Dialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /** メニュー名 */
    private String menuName;

    /** 自クラス名（アクション） */
    private String classNameAction;

    /** ＯＫ、キャンセル判定 */
    private boolean isOK;

    /** applicationMediator */
    private AppMediator appMediator;

    /**
     * Holds the input folder path returned by getOpenXml and stored under the key
     * "jTextFieldOpenXml".
     */
    private final JTextField jTextFieldOpenXml
            = new JTextField();
    private final JPanel jPanelSouth
            = new JPanel();
    private final JButton jButtonOK
            = new JButton();
    private final JButton jButtonCancel
            = new JButton();
    private final JButton jButtonOpenXml
            = new JButton();
    private final JPanel jPanelOpenXml
            = new JPanel();
    private final JButton jButtonInitSave
            = new JButton();
    private final JButton jButtonInitOpen
            = new JButton();
    private final BorderLayout bl_jPanelOpenXml
            = new BorderLayout();
    private final JButton jButtonHelp
            = new JButton();
    private final JPanel jPanelCenter
            = new JPanel();
    private final JPanel jPanelSaveCsv0
            = new JPanel();
    /**
     * Holds the CSV output path returned by getSaveCsv0 and stored under the key
     * "jTextFieldSaveCsv0". It may be left empty.
     */
    private final JTextField jTextFieldSaveCsv0
            = new JTextField();
    private final JButton jButtonSaveCsv0
            = new JButton();
    private final JLabel jLabelSpace0
            = new JLabel("");
    private final JLabel jLabelSpace1
            = new JLabel("");
    private final JCheckBox jCheckBoxCheckOver50MB
            = new JCheckBox("50MBを超える場合に注目");
    private final JPanel jPanelListupCheckOver50MB
            = new JPanel();

    /**
     * コンストラクタ
     * @param menuName 設定データを保存するkey
     * @param classNameAction 自クラス名
     * @param initFile 設定ファイル
     */
    XMLListupFileSize0Dialog(String menuName, String classNameAction, File initFile, AppMediator appMediator) {
        // The menu name also serves as the settings key for DialogInit and SwingUtil.checkString.
        this.setTitle(menuName + " --- "
                      + "「バッチ処理(複数メニュー指定)」対応");

        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;

        // A layout failure is only printed and construction continues, so the stored settings are
        // still loaded into the fields just after.
        try {
            /* {1} 初期化 */
            jbInit();

        } catch (Exception e) {
            e.printStackTrace();
        }


        /* iniデータ更新 */
        updateIni(true, initFile);
    }


    /**
     * {1} 初期化 <br>
     * @throws Exception jbInit()例外
     */
    private void jbInit() throws Exception {

        /* 5行で配置する */
        jPanelCenter.setLayout(new GridLayout(5, 0, 0, 0));

        //////////////////////////////////////////////////////////////////
        // ボタン
        //////////////////////////////////////////////////////////////////
        jButtonOK.setText("OK");
        // OK goes through processButtonOK, which may keep the dialog open if validation fails.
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
        // Being modal, setVisible(true) in the action blocks until processButtonOK or
        // processButtonCancel calls dispose.
        setModal(true);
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

        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);

        jTextFieldOpenXml.setHorizontalAlignment(SwingConstants.LEFT);
        // The open chooser writes the chosen path straight into jTextFieldOpenXml.
        jButtonOpenXml.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                /* 【開く】ダイアログ ／ DialogOpen */
                DialogOpen.selectOpenXml(false,
                                          jTextFieldOpenXml, appMediator.getLandFrame());
            }
        });
        jButtonOpenXml.setText("選択...");
        // This is the first of the five rows in jPanelCenter's 5-row grid, which are filled in the
        // order of the add calls: folder panel, spacer, checkbox panel, spacer, CSV panel.
        jPanelCenter.add(jPanelOpenXml);
        jPanelOpenXml.setBorder(
                new TitledBorder(
                        new EtchedBorder(
                            EtchedBorder.LOWERED,
                            new Color(255, 255, 255),
                            new Color(160, 160, 160)),
                        "入力フォルダ",
                        TitledBorder.LEADING,
                        TitledBorder.TOP,
                        null,
                        new Color(0, 0, 0)
                    ));
        jPanelOpenXml.setLayout(bl_jPanelOpenXml);
        jPanelOpenXml.add(jButtonOpenXml, BorderLayout.EAST);
        jPanelOpenXml.add(jTextFieldOpenXml, BorderLayout.CENTER);
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The help topic is named by the dialog class name as a literal string.
                DialogHelp.processHelp("XMLListupFileSize0Dialog");
            }
        });
        jButtonHelp.setText("ヘルプ");
        jPanelSouth.add(jButtonHelp);
        jPanelCenter.add(jLabelSpace0);
        jPanelSaveCsv0.setBorder(
                new TitledBorder(
                        new EtchedBorder(
                            EtchedBorder.LOWERED,
                            new Color(255, 255, 255),
                            new Color(160, 160, 160)),
                        "情報の一覧のCSVファイル（出力ファイル）",
                        TitledBorder.LEADING,
                        TitledBorder.TOP,
                        null,
                        new Color(0, 0, 0)
                    ));
        jPanelSaveCsv0.setLayout(new BorderLayout());
        jTextFieldSaveCsv0.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveCsv0.add(jTextFieldSaveCsv0, BorderLayout.CENTER);
        // The save chooser writes the chosen path straight into jTextFieldSaveCsv0.
        jButtonSaveCsv0.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                /* 【保存】ダイアログ ／ DialogSave */
                DialogSave.selectSaveCsv(true, jTextFieldSaveCsv0, 0, appMediator.getLandFrame());
            }
        });
        jPanelCenter.add(jPanelListupCheckOver50MB);

        /* 水平方向にチェックボックス */
        jPanelListupCheckOver50MB.setLayout(new GridLayout(1, 0, 0, 0));
        // GridLayout ignores the string constraint, so the checkbox is placed by add order alone.
        jPanelListupCheckOver50MB.add(jCheckBoxCheckOver50MB, "name_112020459442700");
        jPanelCenter.add(jLabelSpace1);

        // The box starts checked and disabled, so the user cannot change it in the dialog.
        jCheckBoxCheckOver50MB.setSelected(true);
        jCheckBoxCheckOver50MB.setEnabled(false);

        /* ＣＳＶ出力ファイル */
        jButtonSaveCsv0.setText("選択...");
        jPanelSaveCsv0.add(jButtonSaveCsv0, BorderLayout.EAST);
        jPanelCenter.add(jPanelSaveCsv0);

        // The content pane of a JDialog uses BorderLayout by default, so the fields sit in the
        // centre and the buttons along the bottom.
        getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
    }



    /**
     * iniデータ更新<br>
     * true: iniからデータを取り出す <br>
     * false:iniに新しいデータを格納する <br>
     * @param isReadMode true:データを取り出す <br>false:データを格納する
     * @param initFile 設定ファイル
     */
    void updateIni(boolean isReadMode, File initFile) {

        // A fresh DialogInit is made on each call, keyed by the menu name and the action's class
        // name.
        DialogInit dialogInit
                = new DialogInit(menuName, classNameAction);

        if (isReadMode) {
            // A null initFile means the default settings file. A given file is read from its
            // absolute path, with problems sent to the land report.
            if (initFile == null) {
                /* 初期設定ファイル（iniファイル）読込  */
                dialogInit.readFile();
            } else {
                /* 初期設定ファイル（iniファイル）読込 */
                dialogInit.readFile(initFile.getAbsolutePath(), appMediator.getLandReport());
            }
        }

        /* 入力フォルダ */
        dialogInit.updateIni(jTextFieldOpenXml, "jTextFieldOpenXml", isReadMode);

        /* 50MBを超える場合に注目 */
        dialogInit.updateIni(jCheckBoxCheckOver50MB, "jCheckBoxCheckOver50MB", isReadMode);

        /* ＣＳＶ出力ファイル */
        dialogInit.updateIni(jTextFieldSaveCsv0, "jTextFieldSaveCsv0", isReadMode);

        // In write mode the three fields have already been copied into dialogInit at this point,
        // so the save includes all of them.
        if (!isReadMode) {
            if (initFile == null) {
                /* 初期設定ファイル（iniファイル）保存 */
                dialogInit.saveFile();
            } else {
                /* 初期設定ファイル（iniファイル）保存 */
                dialogInit.saveFile(initFile.getAbsolutePath(), appMediator.getLandReport());
            }

        } else {
            updateEnabled();
        }
    }


    /**
     * 使用可能、使用禁止更新
     */
    private void updateEnabled() {
    }






    /**
     * 初期化
     */
    void initialize() {
        /* キャンセルした */
        isOK = false;
    }


    /**
     *  ＯＫ、キャンセル判定
     *  @return true:OKボタン, false:キャンセルボタン
     */
    boolean isOK() {
        // This stays false after initialize until OK succeeds, so a stale OK from an earlier
        // showing is never returned.
        return isOK;
    }


    /**
     * 選択された入力フォルダ
     * @return 選択された入力フォルダ
     */
    String getOpenXml() {
        // Returns the raw text, which may be empty; process03 checks for that.
        return jTextFieldOpenXml.getText();
    }

    /**
     * An empty result makes the action skip writing the CSV.
     */
    String getSaveCsv0() {
        return jTextFieldSaveCsv0.getText();
    }


    /**
     * チェック（入力フィールド）<br>
     * entered value check.
     * @return true:OK / false:NG
     */
    private boolean checkValid() {

        // Only the input folder is checked; a false result keeps the dialog open.
        if (!SwingUtil.checkString(menuName,
                "入力フォルダ",
                jTextFieldOpenXml)) {
            return false;
        }

        return true;
    }

    /**
     * ダイアログの位置を中心に
     */
    void setLocationToCenter(JFrame landFrame) {

        /* メインフレームとダイアログがオーバーしている時に見やす座標に持って行く */
        Dimension dlgSize  = this.getSize();
        Dimension frmSize  = landFrame.getSize();
        Dimension screenSize = this.getToolkit().getScreenSize();
        Point p = landFrame.getLocation();
        // Example: a frame at (100, 50) sized 800x600 with a 400x300 dialog gives (100 + 200, 50 +
        // 150) = (300, 200).
        p.translate(((frmSize.width - dlgSize.width) / 2),
                    ((frmSize.height - dlgSize.height) / 2));

        /* 左上 */
        p.x = Math.max(0, Math.min(p.x, screenSize.width  - this.getSize().width));
        // Clamping keeps the whole dialog on screen when possible, and never lets x or y go below
        // 0.
        p.y = Math.max(0, Math.min(p.y, screenSize.height - this.getSize().height));
        this.setLocation(p.x, p.y);
    }




    /**
     * ＯＫの処理
     */
    private void processButtonOK() {
        /* チェック・エラー */
        if (!checkValid()) {
            // The dialog stays open and isOK stays false.
            return;
        }

        /* iniデータ更新 */
        updateIni(false, null);
        // The settings go to the default file before isOK is set, so the next run or the next
        // build of the dialog restores them.
        isOK = true;


        // dispose ends the modal wait in the caller of setVisible.
        dispose();
    }

    /**
     * キャンセルの処理
     */
    private void processButtonCancel() {
        // No settings are saved, but edits stay in the fields of the reused dialog.
        isOK = false;
        dispose();
    }

    /**
     * 設定ファイルを保存
     */
    private void processButtonInitSave() {

        // A null result means the chooser was cancelled, and nothing is written.
        File file = DialogInit.getFileSave(menuName, this);
        if (file == null) { return; }

        /* iniに変更を格納 */
        updateIni(false, file);
    }


    /**
     * 設定ファイルを開く
     */
    private void processButtonInitOpen() {

        // Loading replaces the three field values with those from the chosen file.
        File file = DialogInit.getFileOpen(menuName, this);
        if (file == null) { return; }

        /* iniからデータを取り出す */
        updateIni(true, file);
    }

}
