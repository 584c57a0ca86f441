/*
 * A modal Swing dialog that collects the TIN .txt input folder and the CSV output path for
 * TINTxtDecimalPlaceAction. Both text fields are stored by DialogInit under the dialog title. They
 * are loaded in the constructor, saved to the default settings on OK, and can be saved to or
 * loaded from a file the user picks. The isOK flag is reset by initialize, set only by processOk
 * after checkValid passes, and read by the action through isOK(). The expected order is:
 * construct, initialize, show, then read isOK and the getters.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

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
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * TINTxtDecimalPlaceDialog TIN(.txt)の小数点以下桁数の入力ダイアログ 関連付けは
 * TINTxtDecimalPlaceAction になっている { TINのテキストファイル(*.txt)の入力フォルダと, CSV(*.csv)の出力ファイル}
 *
 */
class TINTxtDecimalPlaceDialog extends JDialog {

    /** シリアルID */
    private static final long serialVersionUID = 1;
    /** OKボタンが押されたか フレームを破棄する前にこのクラスへのアクセスは禁止 */
    private boolean isOK;
    /** アプリケーションのメディエータクラス */
    private AppMediator appMediator;
    /** 入力フォルダ名 */
    private JTextField jTextFieldOpenTxt = new JTextField();
    /** 出力ファイル名 */
    private JTextField jTextFieldSaveCsv = new JTextField();
    /** 南側のパネル */
    private JPanel jPanelSouth = new JPanel();
    /** OKボタン */
    private JButton jButtonOk = new JButton();
    /** キャンセルボタン */
    private JButton jButtonCancel = new JButton();
    /** 中央パネル */
    private JPanel jPanelCenter = new JPanel();
    /** レイアウト */
    private BorderLayout borderLayout1 = new BorderLayout();
    /** 入力フォルダ名のパネル */
    private JPanel jPanelOpenTxt = new JPanel();
    /** 入力フォルダ名の選択ボタン */
    private JButton jButtonSelectOpenTxt = new JButton();
    /** レイアウト */
    private BorderLayout borderLayout2 = new BorderLayout();
    /** 出力ファイル名の選択ボタン */
    private JButton jButtonSelectSaveCsv = new JButton();
    /** 出力ファイル名のパネル */
    private JPanel jPanelSaveCsv = new JPanel();
    /** レイアウト */
    private BorderLayout bl_jPanelSaveCsv = new BorderLayout();
    /** 設定保存ボタン */
    private JButton jButtonInitSave = new JButton();
    /** 設定読み込みボタン */
    private JButton jButtonInitOpen = new JButton();
    /** ヘルプボタン */
    private final JButton jButtonHelp = new JButton("ヘルプ");

    /**
     * コンストラクタ
     *
     * @param title ダイアログのタイトル
     * @param appMediator アプリケーションのメディエータクラス
     */
    TINTxtDecimalPlaceDialog(String title, AppMediator appMediator) {
        // No owner frame is given; setLocationToCenter places the dialog relative to the frame
        // instead.
        super();

        // ダイアログタイトルを設定する
        setTitle(title);

        // アプリケーションのメディエータクラス
        this.appMediator = appMediator;

        try {
            jbInit();
        } catch (Exception e) {
            // A failure while building the GUI is only printed, and the stored settings are still
            // loaded afterwards.
            e.printStackTrace();
        }
        // iniファイルを読み込む
        updateIni(true, null);
    }

    /**
     * GUIを初期化する
     * 
     * @throws Exception 初期化の失敗
     */
    private void jbInit() throws Exception {
        getContentPane().setLayout(borderLayout1);
        jButtonOk.setText("OK");
        jButtonOk.addActionListener(new ActionListener() {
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
        // Because the dialog is modal, setVisible(true) blocks the caller until dispose. Closing
        // the window leaves isOK as initialize set it (false), so it counts as a cancel.
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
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

        // ５．フレーム０（主フレーム）
        // (1)選択
        jButtonSelectOpenTxt.setText("選択...");
        jButtonSelectOpenTxt.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The text field is passed to DialogOpen so the chosen path can be placed in it.
                DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 0,
                        appMediator.getLandFrame());
            }
        });
        // (2)パネル
        jPanelCenter.setLayout(new GridLayout(0, 1, 0, 0));
        // 入力フォルダ１(TXT)
        jPanelOpenTxt.setBorder(new TitledBorder(UIManager.getBorder(
                "TitledBorder.border"), "TIN(.txt)ファイル入力フォルダ", TitledBorder.LEADING,
                TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelOpenTxt.setLayout(borderLayout2);
        jTextFieldOpenTxt.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
        jPanelOpenTxt.add(jButtonSelectOpenTxt, BorderLayout.EAST);
        jPanelCenter.add(jPanelOpenTxt);

        // (1)選択
        // (1-1)位置設定
        jTextFieldSaveCsv.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonSelectSaveCsv.setText("選択...");
        jButtonSelectSaveCsv.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The CSV field is handed to DialogSave in the same way as the input folder field.
                DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0,
                        appMediator.getLandFrame());
            }
        });
        // (2)パネル
        jPanelSaveCsv.setBorder(new TitledBorder(UIManager.getBorder(
                "TitledBorder.border"), "CSV(.csv)出力ファイル", TitledBorder.LEADING,
                TitledBorder.TOP, null, new Color(0, 0, 0)));
        // (3)配置設定
        jPanelSaveCsv.setLayout(bl_jPanelSaveCsv);
        jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
        jPanelSaveCsv.add(jButtonSelectSaveCsv, BorderLayout.EAST);
        jPanelCenter.add(jPanelSaveCsv);

        // ７．南側ボタンの設定
        jPanelSouth.add(jButtonOk, null);
        jPanelSouth.add(jButtonCancel, null);
        // 設定保存ボタンを追加
        jPanelSouth.add(jButtonInitSave, null);
        // 設定読み込みボタンを追加
        jPanelSouth.add(jButtonInitOpen, null);
        // The south row holds OK, Cancel, save settings and open settings, with Help added last.
        getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The help topic is chosen by this string.
                DialogHelp.processHelp("TINTxtDecimalPlaceDialog");
            }
        });
        jPanelSouth.add(jButtonHelp);
        // ８．中央
        getContentPane().add(jPanelCenter, BorderLayout.CENTER); // 中央
    }

    /**
     * iniフォルダのiniファイルを読み書きする
     *
     * @param isRead true:読み込み false:書き込み
     * @param readFile 読み込みファイル(nullなら初期値)
     */
    private void updateIni(boolean isRead, File readFile) {
        // iniファイルを読み書きする
        DialogInit dialogInit = new DialogInit(getTitle());
        // A read loads the file before the fields are updated, and a write saves after. This lets
        // the same two updateIni calls copy values into the fields on read and out of them on
        // write.
        if (isRead) {
            // 読み込み
            if (readFile == null) {
                // 初期値ファイルを読み込む
                dialogInit.readFile();
            } else {
                // 指定ファイルを読み込む
                dialogInit.readFile(readFile.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        // 入力フォルダを読み込み/保存する
        dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
        // 出力ファイルを読み込み/保存する
        dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);

        // After a read, updateEnabled is called to apply the loaded values; it currently does
        // nothing.
        if (!isRead) {
            if (readFile == null) {
                // 初期値ファイルに保存する
                dialogInit.saveFile();
            } else {
                // 指定ファイルに保存する
                dialogInit.saveFile(readFile.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            // 読み込んだ値を反映する
            updateEnabled();
        }
    }

    /**
     * 画面のGUIの有効/無効を制御する
     */
    private void updateEnabled() {
    }

    /**
     * 初期化する
     */
    void initialize() {
        // 未選択状態に戻す
        isOK = false;
    }

    /**
     * ダイアログの値が有効かチェックする
     * 
     * @return true:有効 false:無効
     */
    private boolean checkValid() {

        // 入力フォルダ
        if (!SwingUtil.checkString(getTitle(), "TIN(.txt)ファイルフォルダ(入力)",
                jTextFieldOpenTxt)) {
            // A false result keeps the dialog open, because processOk returns before setting isOK
            // or disposing.
            return false;
        }
        // 出力ファイル
        if (!SwingUtil.checkString(getTitle(), "CSV(.csv)出力ファイル",
                jTextFieldSaveCsv)) {
            return false;
        }
        return true;
    }

    // アクセス関数
    /**
     * @return true:OKが押された false:キャンセルが押された
     */
    boolean isOK() {
        // Only meaningful after the modal dialog has closed.
        return isOK;
    }

    /**
     * @return 入力フォルダ名
     */
    String getOpenTxt() {
        // Returns the raw field text; whether it is a folder is checked by the action.
        return jTextFieldOpenTxt.getText();
    }

    /**
     * @return 出力ファイル名
     */
    String getSaveCsv() {
        return jTextFieldSaveCsv.getText();
    }

    /**
     * 引数で与えられた親フレームに対して中央位置にダイアログを設定する
     * 
     * @param parentFrame 親フレーム
     */
    void setLocationToCenter(JFrame parentFrame) {

        // getSize is only meaningful after pack has laid out the dialog.
        Dimension ddim = getSize(); // ダイアログのサイズ
        Dimension pdim = parentFrame.getSize(); // 親ウィンドウのサイズ
        Dimension scsize = getToolkit().getScreenSize(); // スクリーンのサイズ
        Point ploc = parentFrame.getLocation();
        // Centres over the parent. A parent of 800x600 at (100,50) with a 400x200 dialog gives
        // (300,250).
        ploc.translate((pdim.width - ddim.width) / 2,
                (pdim.height - ddim.height) / 2);

        // スクリーンをはみ出さないように補正
        ploc.x = Math.max(0, Math.min(ploc.x, scsize.width - getSize().width));
        ploc.y = Math.max(0, Math.min(ploc.y, scsize.height - getSize().height));

        // 補正した位置へ設定する
        setLocation(ploc.x, ploc.y);
    }

    /**
     * OKボタン処理
     */
    private void processOk() {
        // 情報が正しく入力されているかチェックする
        if (!checkValid()) {
            // 無効なので抜ける
            return;
        }
        // The default settings are saved only after validation, and before isOK is set.
        updateIni(false, null);
        isOK = true;
        // dispose ends the modal wait, so the caller's setVisible returns and it reads isOK.
        dispose();
    }

    /**
     * キャンセルボタン処理
     */
    private void processCancel() {

        // The flag is cleared again even though initialize already did so.
        isOK = false;
        dispose();
    }

    /**
     * 設定保存ボタン処理
     */
    private void processInitSave() {
        File file = DialogInit.getFileSave(getTitle(), this);
        // A null result leaves the settings and fields unchanged.
        if (file != null) {
            updateIni(false, file);
        }
    }

    /**
     * 設定読み込みボタン処理
     */
    private void processInitOpen() {
        File file = DialogInit.getFileOpen(getTitle(), this);
        if (file != null) {
            // Loading a chosen file overwrites both text fields with its stored values.
            updateIni(true, file);
        }
    }
}
