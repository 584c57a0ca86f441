/*
 * Modal dialog that collects the base and reference folder paths for the LAS comparison and keeps
 * them in a settings store keyed by the dialog title. The no-argument constructor builds the
 * components: a button row at the bottom, and two titled rows, each with a text field and a select
 * button. The two-argument constructor sets the title and mediator, makes the dialog modal and
 * loads the saved field values. OK validates the fields, saves them to the default settings file,
 * sets isOK and disposes the dialog; Cancel clears isOK. The caller reads isOK and the two paths
 * after setVisible returns.
 */
package ixdefen.main.las;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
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
import ixdefen.swing.SwingUtil;
import ixdefen.util.Chk;

/**
 * LASファイル比較ダイアログ
 */
public class LASCompareToLasDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /** メイン */
    private AppMediator appMediator;

    /** OKボタンを押したかどうか */
    private boolean isOK;

    /**
     * コンストラクタ
     */
    public LASCompareToLasDialog() {
        ButtonGroup groupType = new ButtonGroup();

        // One variable holds two panels in turn: first the bottom button row, then, from the
        // reassignment below, the centre panel.
        JPanel contentPane = null;

        JPanel panelCenter = new JPanel();
        getContentPane().add(panelCenter, BorderLayout.CENTER);

        contentPane = new JPanel();
        getContentPane().add(contentPane, BorderLayout.SOUTH);

        {
            contentPane.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

            {
                JButton button = new JButton("OK");
                button.addActionListener(new ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        processButtonOk();
                    }
                });
                contentPane.add(button);
            }
            {
                JButton button = new JButton("キャンセル");
                button.addActionListener(new ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        processButtonCancel();
                    }
                });
                contentPane.add(button);
            }
            {
                // Saves the current field values to a settings file the user picks, without
                // closing the dialog.
                JButton button = new JButton("設定を保存");
                button.addActionListener(new ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        processButtonInitSave();
                    }
                });
                contentPane.add(button);
            }
            {
                // Loads field values from a settings file the user picks.
                JButton button = new JButton("設定を開く");
                button.addActionListener(new ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        processButtonInitOpen();
                    }
                });
                contentPane.add(button);
            }
            {
                JButton button = new JButton("ヘルプ");
                button.addActionListener(new ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        // The help topic is looked up by this key string.
                        DialogHelp.processHelp("LASCompareToLasDialog");
                    }
                });
                contentPane.add(button);
            }
        }

        contentPane = panelCenter;

        {
            // Two rows, one per folder: base on top, reference below.
            contentPane.setLayout(new GridLayout(2, 1, 0, 0));

            {
                JPanel panel0 = new JPanel();
                contentPane.add(panel0);
                panel0.setBorder(new TitledBorder(
                        UIManager.getBorder("TitledBorder.border"),
                        "基準のLAS(.las)ファイル入力フォルダ", TitledBorder.LEADING,
                        TitledBorder.TOP, null, new Color(0, 0, 0)));

                panel0.setLayout(new BorderLayout(0, 0));

                {
                    jTextFieldOpenLas0 = new JTextField();
                    jTextFieldOpenLas0.setHorizontalAlignment(SwingConstants.LEFT);
                    panel0.add(jTextFieldOpenLas0, BorderLayout.CENTER);
                    jTextFieldOpenLas0.setColumns(10);
                }
                {
                    JButton buttonOpenLas = new JButton("選択");
                    buttonOpenLas.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // appMediator is still null while the no-argument constructor runs. It
                            // is only read when the button is clicked, and by then the
                            // two-argument constructor has set it.
                            DialogOpen.selectOpenLas(false, jTextFieldOpenLas0, 0,
                                    appMediator.getLandFrame());
                        }
                    });
                    panel0.add(buttonOpenLas, BorderLayout.EAST);
                }
            }

            {
                JPanel panel1 = new JPanel();
                contentPane.add(panel1);
                panel1.setBorder(new TitledBorder(
                        UIManager.getBorder("TitledBorder.border"),
                        "参照のLAS(.las)ファイル入力フォルダ", TitledBorder.LEADING,
                        TitledBorder.TOP, null, new Color(0, 0, 0)));

                panel1.setLayout(new BorderLayout(0, 0));

                {
                    jTextFieldOpenLas1 = new JTextField();
                    jTextFieldOpenLas1.setHorizontalAlignment(SwingConstants.LEFT);
                    jTextFieldOpenLas1.setColumns(10);
                    panel1.add(jTextFieldOpenLas1, BorderLayout.CENTER);
                }
                {
                    JButton buttonOpenLas = new JButton("選択");
                    buttonOpenLas.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            DialogOpen.selectOpenLas(false, jTextFieldOpenLas1, 1,
                                    appMediator.getLandFrame());
                        }
                    });
                    panel1.add(buttonOpenLas, BorderLayout.EAST);
                }
            }

        }
    }

    // コンポーネントの宣言

    /** 基準の入力フォルダ名 */
    private JTextField jTextFieldOpenLas0;

    /** 参照の入力フォルダ名 */
    private JTextField jTextFieldOpenLas1;

    /**
     * コンストラクタ
     *
     * @param title
     * @param appMediator
     */
    public LASCompareToLasDialog(String title, AppMediator appMediator) {
        // The components must exist before updateIni runs, because loading writes the saved values
        // into the text fields.
        this();

        // The title must be set before updateIni, because DialogInit keys its settings by the
        // title; dialogs with different titles keep separate settings.
        this.setTitle(title);
        this.appMediator = appMediator;

        // デフォルトのクローズ処理
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // モーダルダイアログ
        setModal(true);
        // 設定情報を読込む
        updateIni(true, null);

        Chk.wrt("LASCompareToLasDialog::LASCompareToLasDialog menuName=" + title);
    }


    /**
     * 設定情報を更新 
     * @param load true=入力
     * @param fileIn 設定ファイル（nullの時は標準ファイル）
     */
    private void updateIni(boolean load, File fileIn) {

        // The same pair of updateIni calls below works in both directions. When loading, the file
        // is read first and then copied into the fields. When saving, the fields are copied into
        // the store first and then written out. A null fileIn selects the default file.
        DialogInit dialogInit = new DialogInit(this.getTitle());

        if (load) {
            if (fileIn == null) {
                dialogInit.readFile();
            } else {
                dialogInit.readFile(fileIn.getAbsolutePath(), appMediator.getLandReport());
            }
        }

        dialogInit.updateIni(jTextFieldOpenLas0, "jTextFieldOpenLas0", load);
        dialogInit.updateIni(jTextFieldOpenLas1, "jTextFieldOpenLas1", load);

        if (!load) {
            if (fileIn == null) {
                dialogInit.saveFile();
            } else {
                dialogInit.saveFile(fileIn.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            updateEnabled();
        }
    }


    /**
     * 有効/無効の制御 
     */
    private void updateEnabled() {

    }


    /**
     * 初期化 
     */
    void initialize() {

        // Only the OK flag is reset; the folder text from the previous run stays in the fields.
        isOK = false;
    }


    /**
     * 正当性のチェック
     * @return true=正常
     */
    private boolean checkValid() {

        // Each field goes through SwingUtil.checkString in turn, and the first one that fails
        // stops the check.
        if (!SwingUtil.checkString(this.getTitle(), "DMファイル入力フォルダ", jTextFieldOpenLas0)) {
            return false;
        }
        if (!SwingUtil.checkString(this.getTitle(), "DMファイル出力フォルダ", jTextFieldOpenLas1)) {
            return false;
        }
        // The comparison is of exact strings, so the same folder written two ways, for example
        // with and without a trailing separator, passes this check.
        if (jTextFieldOpenLas0.getText().compareTo(jTextFieldOpenLas1.getText()) == 0) {
            appMediator.showWarningDialog(
                    "出力フォルダは入力フォルダとは別にしてください");
            return false;
        }

        return true;
    }


    /**
     * OKボタンを押したかどうか 
     * @return true=OKボタン
     */
    boolean isOK() {
        return isOK;
    }



    /**
     * データ入力フォルダの取得
     * @return データ入力フォルダ
     */
    String getOpenLas0() {
        return jTextFieldOpenLas0.getText();
    }

    /**
     * データ入力フォルダの取得
     * @return データ入力フォルダ
     */
    String getOpenLas1() {
        return jTextFieldOpenLas1.getText();
    }


    /**
     * ウィンドウをセンターにする 
     * @param parent
     */
    void setLocationToCenter(JFrame parent) {
        // ウィンドウ自身のサイズを取得
        Dimension d = this.getSize();
        // 親サイズ 
        Dimension d0 = parent.getSize();
        // スクリーンサイズ
        Dimension d1 = this.getToolkit().getScreenSize();

        Point p = parent.getLocation();
        // Centres the dialog over the parent. For a parent at (100,100) sized 800x600 and a dialog
        // sized 400x300, the point becomes (300,250).
        p.translate((d0.width - d.width) / 2, (d0.height - d.height) / 2);

        // Clamps the point so the dialog stays on screen. On a 1920-wide screen a 400-wide dialog
        // gets x between 0 and 1520.
        p.x = Math.max(0, Math.min(p.x, d1.width - this.getSize().width));
        p.y = Math.max(0, Math.min(p.y, d1.height - this.getSize().height));

        setLocation(p.x, p.y);
    }


    /**
     * OKボタンを押した時 
     */
    private void processButtonOk() {
        // If validation fails the dialog stays open and isOK stays false.
        if (!checkValid()) {
            return;
        }

        // 設定情報を保存
        updateIni(false, null);

        // isOK is set before dispose, because dispose lets the caller's blocking setVisible return
        // and the caller then reads isOK.
        isOK = true;
        dispose();
    }


    /**
     * キャンセルボタンを押した時 
     */
    private void processButtonCancel() {
        isOK = false;
        dispose();
    }

    /**
     * 設定を保存ボタンを押した時 
     */
    private void processButtonInitSave() {

        // When no file comes back, nothing is saved.
        File fileSave = DialogInit.getFileSave(this.getTitle(), this);
        if (fileSave != null) {
            this.updateIni(false, fileSave);
        }
    }


    /**
     * 設定を開くボタンを押した時 
     */
    private void processButtonInitOpen() {

        // When no file comes back, the fields are left unchanged.
        File fileOpen = DialogInit.getFileOpen(this.getTitle(), this);
        if (fileOpen != null) {
            this.updateIni(true, fileOpen);
        }
    }
}
