/*
 * Modal Swing dialog that collects the settings for a shapefile-to-DXF conversion: an input
 * folder, a shapefile field name, the number of decimal places (3 to 9) for DXF coordinates, and
 * an output folder. The constructor builds the components and then loads the default ini values
 * into them. OK validates both folder fields, writes the current values back to the default ini,
 * sets isOK and disposes the dialog. The caller then reads isOK and the getters. The settings
 * buttons read or write a user-chosen ini file through the same updateIni path.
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

import javax.swing.BorderFactory;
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
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

/**
 * シェープファイルからDXFへの変換のダイアログ
 */
class SHPToDxf0Dialog extends JDialog {
    private static final long serialVersionUID = 1L;

    /** OKボタンをクリックされたとき true */
    private boolean isOK;

    /** メディエータ */
    private AppMediator appMediator;

    /**
     * コンストラクタ
     */
    SHPToDxf0Dialog(String title, AppMediator appMediator) {
        // Dialogのタイトル
        setTitle(title);

        // メディエータ
        this.appMediator = appMediator;

        // ダイアログ内のコンポーネントを作成する
        try {
            // jbInit must run before updateIni so loaded values land on fully configured
            // components. Values read from the default ini can then replace jbInit's defaults,
            // such as the preselected 3-place radio and the field name text.
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // iniファイルから値をダイアログに反映する
        updateIni(true, null);
    }

    /**
     * ダイアログ内のコンポーネントを作成する
     * 
     * @throws Exception
     */
    private void jbInit() throws Exception {
        // The component fields below are created by their initializers before the constructor body
        // runs, so jbInit can configure them even though they are declared further down the class.
        getContentPane().setLayout(borderLayout1);

        // OKボタン
        jButtonOk.setText("OK");
        // The dialog only closes on OK if processButtonOk's validation passes; otherwise it stays
        // open for correction.
        jButtonOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonOk();
            }
        });

        // キャンセルボタン
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonCancel();
            }
        });

        // x ボタンでキャンセル扱い
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // モーダルにする
        this.setModal(true);

        jPanelSouth.setBorder(BorderFactory.createEtchedBorder());

        // iniファイルに保存
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonInitSave();
            }
        });

        // iniファイルから読み込む
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonInitOpen();
            }
        });

        // シェープファイル選択
        jButtonSelectOpenShp.setText("選択...");
        jButtonSelectOpenShp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The chooser writes the selected path into jTextFieldOpenShp. The parent frame is
                // fetched from the mediator at click time, not at construction.
                DialogOpen.selectOpenShp(false, jTextFieldOpenShp, 0,
                        appMediator.getLandFrame());
            }
        });

        // Five rows, filled in add order: input panel, field-name panel, spacer label,
        // decimal-place panel, output panel.
        jPanelCenter.setLayout(new GridLayout(5, 1, 0, 0));

        jPanelOpenShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイル（入力フォルダ）",
                TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelOpenShp.setLayout(borderLayout2);
        jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
        jPanelOpenShp.add(jButtonSelectOpenShp, BorderLayout.EAST);
        jPanelCenter.add(jPanelOpenShp);

        JPanel jPanel = new JPanel();
        jPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイルのフィールド名",
                TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanel);
        // A row count of 0 fixes five columns, so the single text field takes one fifth of the
        // panel width.
        jPanel.setLayout(new GridLayout(0, 5, 0, 0));
        // Default field name text, which may be replaced when updateIni loads stored settings.
        jTextFieldFieldName.setText("\u5830\u5824\u540d");
        jTextFieldFieldName.setHorizontalAlignment(SwingConstants.LEFT);
        jPanel.add(jTextFieldFieldName);

        // South buttons appear in add order: OK, Cancel, save settings, open settings, and then
        // Help, added further down.
        jPanelSouth.add(jButtonOk, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The class name string is passed as the help topic key.
                DialogHelp.processHelp("SHPToDxf0Dialog");
            }
        });
        jPanelSouth.add(jButtonHelp);
        this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);

        jButtonSelectSaveDxf.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Same pattern as the input chooser, writing the chosen output path into
                // jTextFieldSaveDxf.
                DialogSave.selectSaveDxf(false, jTextFieldSaveDxf, 0,
                        appMediator.getLandFrame());
            }
        });

        // The empty label only occupies the third grid row, spacing the field name from the
        // decimal-place panel.
        jPanelCenter.add(jLabelSpace0);

        jPanelDecimalPlace.setBorder(new TitledBorder(null, "保存するDXFの座標の小数点以下桁数", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelDecimalPlace);
        // Seven columns, one for each radio button from 3 to 9.
        jPanelDecimalPlace.setLayout(new GridLayout(0, 7, 0, 0));

        // The ButtonGroup keeps at most one radio selected. Preselecting 3 means getDecimalPlace
        // has a selection before any ini is loaded.
        buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace03);
        jRadioButtonDecimalPlace03.setText("3");
        jRadioButtonDecimalPlace03.setSelected(true);
        jPanelDecimalPlace.add(jRadioButtonDecimalPlace03);

        buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace04);
        jRadioButtonDecimalPlace04.setText("4");
        jPanelDecimalPlace.add(jRadioButtonDecimalPlace04);

        buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace05);
        jRadioButtonDecimalPlace05.setText("5");
        jPanelDecimalPlace.add(jRadioButtonDecimalPlace05);

        buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace06);
        jRadioButtonDecimalPlace06.setText("6");
        jPanelDecimalPlace.add(jRadioButtonDecimalPlace06);

        buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace07);
        jRadioButtonDecimalPlace07.setText("7");
        jPanelDecimalPlace.add(jRadioButtonDecimalPlace07);

        buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace08);
        jRadioButtonDecimalPlace08.setText("8");
        jPanelDecimalPlace.add(jRadioButtonDecimalPlace08);

        buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace09);
        jRadioButtonDecimalPlace09.setText("9");
        jPanelDecimalPlace.add(jRadioButtonDecimalPlace09);
        jButtonSelectSaveDxf.setText("選択...");
        jTextFieldSaveDxf.setHorizontalAlignment(SwingConstants.LEFT);

        jPanelSaveDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXFファイル（出力フォルダ）", TitledBorder.LEADING,
                TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelSaveDxf.setLayout(bl_jPanelSaveDxf);
        jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
        jPanelSaveDxf.add(jButtonSelectSaveDxf, BorderLayout.EAST);
        jPanelCenter.add(jPanelSaveDxf);

    }

    /**
     * iniファイルとダイアログの間で値を反映する
     * 
     * @param load
     *            ダイアログからiniファイルに保存する場合 false
     * @param file
     *            読み書きするiniファイル 既定のiniファイルの場合null
     */
    private void updateIni(boolean load, File file) {
        // A fresh DialogInit is built on each call, constructed from the dialog title.
        DialogInit dialogInit = new DialogInit(this.getTitle());

        // iniファイルの読み込み
        if (load) {
            // A null file means the default ini. A chosen file is read by absolute path, with the
            // mediator's land report passed along.
            if (file == null) {
                dialogInit.readFile();
            } else {
                dialogInit.readFile(file.getAbsolutePath(), this.appMediator.getLandReport());
            }
        }

        // ダイアログの情報の取得または設定

        dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", load);
        // Each call pairs a component with a key equal to its field name. With load true, values
        // flow from the ini into the component; with load false, from the component into the ini.
        // The same list serves both directions, so any new control needs its own line here to be
        // persisted.
        dialogInit.updateIni(jTextFieldFieldName, "jTextFieldFieldName", load);
        dialogInit.updateIni(jRadioButtonDecimalPlace03, "jRadioButtonDecimalPlace03", load);
        dialogInit.updateIni(jRadioButtonDecimalPlace04, "jRadioButtonDecimalPlace04", load);
        dialogInit.updateIni(jRadioButtonDecimalPlace05, "jRadioButtonDecimalPlace05", load);
        dialogInit.updateIni(jRadioButtonDecimalPlace06, "jRadioButtonDecimalPlace06", load);
        dialogInit.updateIni(jRadioButtonDecimalPlace07, "jRadioButtonDecimalPlace07", load);
        dialogInit.updateIni(jRadioButtonDecimalPlace08, "jRadioButtonDecimalPlace08", load);
        dialogInit.updateIni(jRadioButtonDecimalPlace09, "jRadioButtonDecimalPlace09", load);
        dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", load);

        // iniファイルの保存
        if (!load) {
            // Saving happens only after every component has been copied into dialogInit above.
            if (file == null) {
                dialogInit.saveFile();
            } else {
                dialogInit.saveFile(file.getAbsolutePath(), this.appMediator.getLandReport());
            }
        } else {
            // Runs only after a load, so component enablement follows the newly loaded values.
            updateEnabled();
        }
    }

    /**
     * ダイアログ内のコンポーネントのEnabledを更新する
     */
    private void updateEnabled() {
    }

    /**
     * 初期化する
     */
    void initialize() {
        // Resets isOK so a reused dialog does not report an earlier OK before it is shown again.
        isOK = false;
    }

    /**
     * チェックする
     * 
     * @return 正常な場合true
     */
    private boolean checkValid() {
        // チェック
        if (!SwingUtil.checkString(getTitle(), "シェープファイル入力フォルダ", jTextFieldOpenShp)) {
            // Input folder is checked first. The first failing field returns false, so the output
            // folder is not checked in that case.
            return false;
        }

        if (!SwingUtil.checkString(getTitle(), "DXFファイル出力フォルダ", jTextFieldSaveDxf)) {
            return false;
        }

        // Field name and decimal places are not validated here.
        return true;
    }

    /**
     * OKボタンをクリックされたとき true
     */
    boolean isOK() {
        return isOK;
    }

    /**
     * 入力のシェープファイルを取得する
     */
    String getOpenShp() {
        return jTextFieldOpenShp.getText();
    }

    /**
     * シェープファイルのフィールド名を取得する
     */
    String getFieldName() {
        return jTextFieldFieldName.getText();
    }

    /**
     * 保存時の座標の小数点以下桁数を取得する
     */
    int getDecimalPlace() {
        // Buttons are checked in order 3 to 9 and the first selected one wins. The ButtonGroup
        // allows at most one to be selected.
        if (jRadioButtonDecimalPlace03.isSelected()) {
            return 3;
        } else if (jRadioButtonDecimalPlace04.isSelected()) {
            return 4;
        } else if (jRadioButtonDecimalPlace05.isSelected()) {
            return 5;
        } else if (jRadioButtonDecimalPlace06.isSelected()) {
            return 6;
        } else if (jRadioButtonDecimalPlace07.isSelected()) {
            return 7;
        } else if (jRadioButtonDecimalPlace08.isSelected()) {
            return 8;
        } else if (jRadioButtonDecimalPlace09.isSelected()) {
            return 9;
        } else {
            // Reached only when no radio in the group is selected. It logs and returns 3, the same
            // value that jbInit preselects.
            ErrorLog.println("SHPToDxf0Dialog::getDecimalPlace unknown, return 3");
            return 3;
        }
    }

    /**
     * 保存のDXFを取得
     */
    String getSaveDxf() {
        return jTextFieldSaveDxf.getText();
    }

    /**
     * ダイアログを親フレームの中央に移動する
     * 
     * @param parent
     *            親
     */
    void setLocationToCenter(JFrame parent) {

        // ダイアログのサイズを取得する
        Dimension dimThis = this.getSize();

        // 親フレームのサイズを取得する
        Dimension dimParent = parent.getSize();

        // スクリーンのサイズを取得する
        Dimension dimScreen = this.getToolkit().getScreenSize();

        // 親フレームの場所オフセット
        Point location = parent.getLocation();

        // 中央に揃える
        location.translate((dimParent.width - dimThis.width) / 2, (dimParent.height - dimThis.height) / 2);

        // スクリーンの左上隅と右下隅ではみ出さないように補正をかける
        location.x = Math.max(0, Math.min(location.x, dimScreen.width - this.getSize().width));
        // The dialog is centred on the parent, then clamped to the screen. Example: parent at
        // (100,50) sized 800x600 with a 400x300 dialog gives (100+200, 50+150) = (300,200). On a
        // 1920x1080 screen, x = max(0, min(300, 1520)) = 300 and y stays 200. If the dialog is
        // larger than the screen, the min goes negative and the max pins that coordinate to 0.
        location.y = Math.max(0, Math.min(location.y, dimScreen.height - this.getSize().height));

        // このダイアログの位置を移動する
        this.setLocation(location.x, location.y);
    }

    /**
     * Input folder path, returned by getOpenShp and validated by checkValid.
     */
    private final JTextField jTextFieldOpenShp = new JTextField();

    /**
     * Output folder path, returned by getSaveDxf and validated by checkValid.
     */
    private final JTextField jTextFieldSaveDxf = new JTextField();

    /**
     * Field name text, returned as typed by getFieldName with no validation.
     */
    private final JTextField jTextFieldFieldName = new JTextField();

    private final JPanel jPanelSouth = new JPanel();

    private final JButton jButtonOk = new JButton();

    private final JButton jButtonCancel = new JButton();

    private final JPanel jPanelCenter = new JPanel();

    private final BorderLayout borderLayout1 = new BorderLayout();

    private final JPanel jPanelOpenShp = new JPanel();

    private final JButton jButtonSelectOpenShp = new JButton();

    private final BorderLayout borderLayout2 = new BorderLayout();

    private final JButton jButtonSelectSaveDxf = new JButton();

    private final JPanel jPanelSaveDxf = new JPanel();

    private final BorderLayout bl_jPanelSaveDxf = new BorderLayout();

    private final JButton jButtonInitSave = new JButton();

    private final JButton jButtonInitOpen = new JButton();

    private final JButton jButtonHelp = new JButton("ヘルプ");

    /**
     * OKボタンをクリックされたとき
     */
    private void processButtonOk() {
        // チェックする
        if (!checkValid()) {
            // On invalid input nothing is saved, isOK is unchanged and the dialog stays open.
            return;
        }

        // iniファイルに値を保存する
        updateIni(false, null);

        // Set only after the default ini has been written.
        this.isOK = true;

        // Disposing a modal dialog releases the caller blocked in setVisible(true), which can then
        // read isOK and the getters.
        this.dispose();
    }

    /**
     * キャンセルボタンをクリックされたとき
     */
    private void processButtonCancel() {
        // The window close button also disposes because of DISPOSE_ON_CLOSE, but that path does
        // not touch isOK. It keeps whatever initialize or an earlier click left.
        this.isOK = false;
        this.dispose();
    }

    /**
     * パラメータファイルへの保存ボタンをクリックされたとき
     */
    private void processButtonInitSave() {
        // 設定ファイルの保存用ファイルの指定
        File fileSelected = DialogInit.getFileSave(this.getTitle(), this);

        // A null result means no file was chosen, so nothing is written.
        if (fileSelected != null) {
            // 設定ファイルの保存
            updateIni(false, fileSelected);
        }
    }

    /**
     * パラメータファイルの読み込みボタンをクリックされたとき
     */
    private void processButtonInitOpen() {
        // 設定ファイルの選択
        File fileSelected = DialogInit.getFileOpen(this.getTitle(), this);

        // Loading from the chosen file overwrites the current values of every listed component and
        // then refreshes enablement.
        if (fileSelected != null) {
            // 設定ファイルの読み込み
            updateIni(true, fileSelected);
        }
    }

    /**
     * Spacer occupying the third row of jPanelCenter.
     */
    private final JLabel jLabelSpace0 = new JLabel("");

    /**
     * Holds the seven decimal-place radios in a single row.
     */
    private final JPanel jPanelDecimalPlace = new JPanel();

    private final JRadioButton jRadioButtonDecimalPlace03 = new JRadioButton();

    private final JRadioButton jRadioButtonDecimalPlace04 = new JRadioButton();

    private final JRadioButton jRadioButtonDecimalPlace05 = new JRadioButton();

    private final JRadioButton jRadioButtonDecimalPlace06 = new JRadioButton();

    private final JRadioButton jRadioButtonDecimalPlace07 = new JRadioButton();

    private final JRadioButton jRadioButtonDecimalPlace08 = new JRadioButton();

    private final JRadioButton jRadioButtonDecimalPlace09 = new JRadioButton();

    /**
     * Links the seven decimal-place radios so selecting one clears the others.
     */
    private final ButtonGroup buttonGroupDecimalPlace = new ButtonGroup();

}
