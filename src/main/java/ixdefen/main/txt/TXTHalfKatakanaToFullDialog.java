/*
 * Collects the settings for a folder-to-folder text job: an input folder, one of three file
 * extensions, a report option and an output folder. The two-argument constructor builds the
 * widgets through this(), then titles the dialog, makes it modal and fills the widgets from the
 * default settings file for that title. OK checks the input, writes the widgets back to the
 * default settings file, sets isOK and disposes the dialog. Cancel only clears isOK and disposes.
 * initialize resets isOK, and the package-level getters read the widgets' current state, so values
 * stay available after the dialog closes.
 */
package ixdefen.main.txt;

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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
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
import ixdefen.util.Chk;

/**
 * <p>タイトル:ダイアログ</p>
 * <p>説明:半角カタカナを全角カタカナに変更</p>
 */
public class TXTHalfKatakanaToFullDialog extends JDialog {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * アプリケーションの制御
     */
    private AppMediator appMediator;

    /**
     * ダイアログがOKで閉じたか
     */
    private boolean isOK;

    /**
     * 入力フォルダ
     */
    private JTextField jTextFieldOpenTxt;

    /**
     * 出力フォルダ
     */
    private JTextField jTextFieldSaveTxt;

    /**
     * 拡張子グループ
     */
    private final ButtonGroup buttonGroup = new ButtonGroup();

    /**
     * 拡張子.txt
     */
    private JRadioButton jRadioButtonExtensionTxt;

    /**
     * 拡張子.csv
     */
    private JRadioButton jRadioButtonExtensionCsv;

    /**
     * 拡張子.dxf
     */
    private JRadioButton jRadioButtonExtensionDxf;

    /**
     * オプションレポート
     */
    private JCheckBox jCheckBoxOptionReport;

    /**
     * コンストラクター
     */
    public TXTHalfKatakanaToFullDialog() {

        // Four grid rows of equal height hold, top to bottom, the input folder, the extension
        // choice, the option and the output folder; adding a section means changing the row count
        // here.
        JPanel panelMain = new JPanel();
        getContentPane().add(panelMain, BorderLayout.CENTER);
        panelMain.setLayout(new GridLayout(4, 1, 0, 0));

        JPanel panelOpen = new JPanel();
        // The border comes from the look-and-feel default in UIManager with a black title, while
        // the extension and option panels pass null and keep the default border and title colour.
        panelOpen.setBorder(new TitledBorder(javax.swing.UIManager.getBorder("TitledBorder.border"), "入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        panelMain.add(panelOpen);
        panelOpen.setLayout(new BorderLayout(0, 0));

        jTextFieldOpenTxt = new JTextField();
        jTextFieldOpenTxt.setHorizontalAlignment(SwingConstants.LEFT);
        panelOpen.add(jTextFieldOpenTxt, BorderLayout.CENTER);
        jTextFieldOpenTxt.setColumns(10);

        JButton buttonOpenSelect = new JButton("選択");
        buttonOpenSelect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ea) {
                // appMediator is read when the button is clicked, not when the listener is
                // created, so it sees the value set by the two-argument constructor after this()
                // returns; the text field and the application frame are handed to DialogOpen.
                DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 0, appMediator.getLandFrame());
            }
        });
        panelOpen.add(buttonOpenSelect, BorderLayout.EAST);

        JPanel panelExtension = new JPanel();
        panelExtension.setBorder(new TitledBorder(null, "拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        panelMain.add(panelExtension);
        panelExtension.setLayout(new GridLayout(1, 0, 0, 0));

        // All three extension buttons share buttonGroup, so selecting one clears the others; .txt
        // starts selected so a fresh dialog has exactly one choice before saved settings are
        // applied.
        jRadioButtonExtensionTxt = new JRadioButton(".txt");
        buttonGroup.add(jRadioButtonExtensionTxt);
        jRadioButtonExtensionTxt.setSelected(true);
        panelExtension.add(jRadioButtonExtensionTxt);

        jRadioButtonExtensionCsv = new JRadioButton(".csv");
        buttonGroup.add(jRadioButtonExtensionCsv);
        panelExtension.add(jRadioButtonExtensionCsv);

        jRadioButtonExtensionDxf = new JRadioButton(".dxf");
        buttonGroup.add(jRadioButtonExtensionDxf);
        panelExtension.add(jRadioButtonExtensionDxf);

        JPanel panelOption = new JPanel();
        panelOption.setBorder(new TitledBorder(null, "オプション", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        panelMain.add(panelOption);
        panelOption.setLayout(new GridLayout(0, 1, 0, 0));

        jCheckBoxOptionReport = new JCheckBox("元の文字列と変更した文字列をレポート");
        // The report option starts checked; the settings read in the two-argument constructor can
        // replace this default.
        jCheckBoxOptionReport.setSelected(true);
        panelOption.add(jCheckBoxOptionReport);

        JPanel panelSave = new JPanel();
        panelSave.setBorder(new TitledBorder(javax.swing.UIManager.getBorder("TitledBorder.border"), "出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        panelMain.add(panelSave);
        panelSave.setLayout(new BorderLayout(0, 0));

        jTextFieldSaveTxt = new JTextField();
        jTextFieldSaveTxt.setHorizontalAlignment(SwingConstants.LEFT);
        jTextFieldSaveTxt.setColumns(10);
        panelSave.add(jTextFieldSaveTxt, BorderLayout.CENTER);

        JButton buttonSaveSelect = new JButton("選択");
        buttonSaveSelect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ea) {
                // Same pattern as the input button, but through DialogSave and for the output
                // field.
                DialogSave.selectSaveTxt(false, jTextFieldSaveTxt, 0, appMediator.getLandFrame());
            }
        });
        panelSave.add(buttonSaveSelect, BorderLayout.EAST);

        JPanel panelButtons = new JPanel();
        getContentPane().add(panelButtons, BorderLayout.SOUTH);
        // Action buttons sit centred below the four input rows, 5 pixels apart.
        panelButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

        JButton buttonOk = new JButton("OK");
        buttonOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ea) {
                processButtonOk();
            }
        });
        panelButtons.add(buttonOk);

        JButton buttonCancel = new JButton("キャンセル");
        buttonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ea) {
                processButtonCancel();
            }
        });
        panelButtons.add(buttonCancel);

        JButton buttonInitSave = new JButton("設定を保存");
        buttonInitSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ea) {
                processButtonInitSave();
            }
        });
        panelButtons.add(buttonInitSave);

        JButton buttonInitOpen = new JButton("設定を開く");
        buttonInitOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ea) {
                processButtonInitOpen();
            }
        });
        panelButtons.add(buttonInitOpen);

        JButton buttonHelp = new JButton("ヘルプ");
        buttonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ea) {
                // The help topic is chosen by a literal string, so renaming the class does not
                // change which help is shown.
                DialogHelp.processHelp("TXTHalfKatakanaToFullDialog");
            }
        });
        panelButtons.add(buttonHelp);

        return;
    }

    /**
     * コンストラクター
     *
     * @param menuName ダイアログのメニュー名
     * @param appMediator アプリケーションの制御。appMediatorはリスナーの中でも必要。null以外であること。
     */
    public TXTHalfKatakanaToFullDialog(String menuName, AppMediator appMediator) {
        // this() must run first because it creates every widget that updateIni reads into. The
        // title is set before updateIni because DialogInit is created from getTitle(), so the menu
        // name decides which stored settings this dialog uses.
        this();
        setTitle(menuName);
        this.appMediator = appMediator;
        // Closing the window disposes the dialog without touching isOK, so in that case it stays
        // false from its default or from initialize.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setModal(true);
        // A null file reads the default settings file, replacing the widget defaults set in
        // this().
        updateIni(true, null);
        Chk.wrt("TXTHalfKatakanaToFullDialog::TXTHalfKatakanaToFullDialog menuName=" + menuName);

        return;
    }

    /**
     * 設定ファイルを読み込み、または保存
     *
     * @param read 読み込みなら true、保存なら false
     * @param file 設定ファイル。nullなら既定の設定ファイル
     */
    private void updateIni(boolean read, java.io.File file) {

        /*
        * 設定ファイルを読み込み
         */
        DialogInit dialogInit = new DialogInit(getTitle());
        // On read, the file is loaded into dialogInit before the per-widget transfers below; on
        // save, the transfers run first and the file is written after them. Swapping either order
        // would move stale values.
        if (read) {
            if (file == null) {
                dialogInit.readFile();
            } else {
                // An explicit file is read by absolute path with the land report passed along;
                // this needs appMediator, which only the two-argument constructor sets.
                dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }

        // Each widget uses the same fixed key in both directions, so renaming a key orphans values
        // already stored under the old one. The radio buttons are stored one by one, each with its
        // own selected state.
        dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", read);
        dialogInit.updateIni(jRadioButtonExtensionTxt, "jRadioButtonExtensionTxt", read);
        dialogInit.updateIni(jRadioButtonExtensionCsv, "jRadioButtonExtensionCsv", read);
        dialogInit.updateIni(jRadioButtonExtensionDxf, "jRadioButtonExtensionDxf", read);
        dialogInit.updateIni(jCheckBoxOptionReport, "jCheckBoxOptionReport", read);
        dialogInit.updateIni(jTextFieldSaveTxt, "jTextFieldSaveTxt", read);

        /* 
         * 設定ファイルに保存
         */
        if (read == false) {
            if (file == null) {
                dialogInit.saveFile();
            } else {
                dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            updateEnabled();
        }

        return;
    }

    /**
     * コンポーネントの使える／使えないを更新
     */
    private void updateEnabled() {

        return;
    }

    /**
     * インスタンスの状態を初期化
     */
    void initialize() {
        // Only isOK is reset; widget values are kept, so a reused instance shows what was last
        // entered or loaded.
        isOK = false;

        return;
    }

    /**
     * 画面の入力項目をチェック
     *
     * @return 正常な入力ならtrue
     */
    private boolean checkValid() {

        // Checks run in order and stop at the first failure; SwingUtil.checkString gets the title
        // and the field's label along with the field.
        if (!SwingUtil.checkString(getTitle(), "入力フォルダ", jTextFieldOpenTxt)) {
            return false;
        }

        if (!SwingUtil.checkString(getTitle(), "出力フォルダ", jTextFieldSaveTxt)) {
            return false;
        }

        // compareTo returns 0 only for identical strings, so the warning appears when both fields
        // hold exactly the same text.
        if (jTextFieldOpenTxt.getText().compareTo(jTextFieldSaveTxt.getText()) == 0) {
            appMediator.showWarningDialog("出力フォルダは入力フォルダとは別にしてください");
            return false;
        }

        return true;
    }

    /**
     * ダイアログで[OK]ボタンを押して終了したか
     *
     * @return [OK]ボタンを押して終了したらtrue
     */
    boolean isOK() {
        // True only after OK passed checkValid and the settings were saved; Cancel and initialize
        // set it back to false.
        return isOK;
    }

    /**
     * 入力フォルダを取得
     *
     * @return 入力フォルダ
     */
    String getOpenTxt() {
        // The getters read the widgets directly; dispose() releases the window but keeps these
        // objects, so their values stay readable after the dialog closes.
        return jTextFieldOpenTxt.getText();
    }

    /**
     * 拡張子.txtか取得
     *
     * @return .txtならtrue
     */
    boolean isExtensionTxt() {
        // At most one of the three extension getters returns true, because the buttons share one
        // ButtonGroup.
        return jRadioButtonExtensionTxt.isSelected();
    }

    /**
     * 拡張子.csvか取得
     *
     * @return .csvならtrue
     */
    boolean isExtensionCsv() {
        return jRadioButtonExtensionCsv.isSelected();
    }

    /**
     * 拡張子.dxfか取得
     *
     * @return .dxfならtrue
     */
    boolean isExtensionDxf() {
        return jRadioButtonExtensionDxf.isSelected();
    }

    /**
     * オプションレポートを取得
     *
     * @return オプションレポート
     */
    boolean isOptionReport() {
        return jCheckBoxOptionReport.isSelected();
    }

    /**
     * 出力フォルダを取得
     *
     * @return 出力フォルダ
     */
    String getSaveTxt() {
        return jTextFieldSaveTxt.getText();
    }

    /**
     * フレームの中央に配置
     *
     * @param jFrame フレーム
     */
    void setLocationToCenter(JFrame jFrame) {
        // getSize() reflects the real size only after pack() or setSize(); before that it is zero
        // and the dialog's corner, not its centre, lands on the frame centre.
        Dimension sizeDialog = getSize();
        Dimension sizeFrame = jFrame.getSize();
        Dimension sizeScreen = getToolkit().getScreenSize();
        Point location = jFrame.getLocation();
        // Example: a frame at (100, 50) sized 800x600 and a dialog sized 400x300 give an offset of
        // (200, 150), so the location becomes (300, 200).
        location.translate((sizeFrame.width - sizeDialog.width) / 2, (sizeFrame.height - sizeDialog.height) / 2);
        // Clamping keeps the dialog on screen: x ends between 0 and screen width minus dialog
        // width. If the dialog is wider than the screen, the upper bound is negative and Math.max
        // pins x to 0; y works the same way.
        location.x = Math.max(0, Math.min(location.x, sizeScreen.width - getSize().width));
        location.y = Math.max(0, Math.min(location.y, sizeScreen.height - getSize().height));
        setLocation(location.x, location.y);

        return;
    }

    /**
     * OKボタンの処理
     */
    private void processButtonOk() {

        // Invalid input keeps the dialog open, with isOK unchanged and nothing saved.
        if (!checkValid()) {
            return;
        }

        // Saving to the default file before dispose means the next dialog built with the same
        // title starts with these values.
        updateIni(false, null);
        isOK = true;
        // dispose() ends the modal setVisible(true) call, so the opener resumes with isOK already
        // set.
        dispose();

        return;
    }

    /**
     * キャンセルボタンの処理
     */
    private void processButtonCancel() {
        // Cancel writes no settings, so edits from this session are not kept in the default file.
        isOK = false;
        dispose();

        return;
    }

    /**
     * 設定保存ボタンの処理
     */
    private void processButtonInitSave() {

        File file = DialogInit.getFileSave(getTitle(), this);
        // A null result from DialogInit ends here with nothing written.
        if (file == null) {
            return;
        }

        // Writes only to the chosen file; the default settings file changes only on OK.
        updateIni(false, file);

        return;
    }

    /**
     * 設定読み込みボタンの処理
     */
    private void processButtonInitOpen() {

        File file = DialogInit.getFileOpen(getTitle(), this);
        if (file == null) {
            return;
        }

        // Loads the chosen file into the widgets, replacing current entries; this neither closes
        // the dialog nor changes isOK.
        updateIni(true, file);

        return;
    }

}
