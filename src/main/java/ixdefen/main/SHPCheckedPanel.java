/*
 * Builds a Swing settings panel for shapefile export: four radio buttons choose which list and
 * which geometry (point or polyline) to write, two text fields give the attribute field name and
 * length, and two checkboxes set options. The constructor builds the widgets in jbInit and then
 * loads stored values through updateIni(true, null). updateIni either loads or saves: it fills a
 * DialogInit store, copies each widget to or from it under a string key, and writes the store out
 * when saving. Callers read the choices back through the getters. Most getters count a control
 * only when it is both enabled and selected, so controls switched off through initialize read as
 * unchosen, and getFieldLength clamps the typed length into 1 to 254.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * シェープファイル出力パネル。
 * [チェックリストの点・ポリライン]、[確認リストの点・ポリライン]のいずれか。<br>
 * [フィールド名(10バイトまで)]<br>
 * [フィールド長(1から254バイトまで)]<br>
 * ■オプション<br>
 * 　・OK項目は出力しない<br>
 * 　・３次元のシェープファイル
 * ■ボタン[設定を保存][設定を開く][ヘルプ]
 */
public class SHPCheckedPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Passed to DialogInit both for the settings store and for the save and open file dialogs.
     */
    private String title;
    /**
     * Receives messages when settings are read from or written to a file the user picked.
     */
    private Reportable reportable;

    private final JTextField jTextFieldFieldName = new JTextField();
    private final JTextField jTextFieldFieldLength = new JTextField();
    private final JRadioButton jRadioButtonSaveCheckedPoint = new JRadioButton();
    private final JRadioButton jRadioButtonSaveCheckedPolyline = new JRadioButton();
    private final JRadioButton jRadioButtonSaveConfirmPoint = new JRadioButton();
    private final JRadioButton jRadioButtonSaveConfirmPolyline = new JRadioButton();
    private final JCheckBox jCheckBoxElevation3D = new JCheckBox();
    /**
     * Makes the content radio buttons mutually exclusive; jbInit adds the buttons to it.
     */
    private final ButtonGroup buttonGroupSave = new ButtonGroup();
    private final JPanel jPanelMain = new JPanel();
    private final JPanel jPanelContent = new JPanel();
    private final GridLayout gridLayout1 = new GridLayout();
    private final JPanel jPanelOption = new JPanel();
    private final JCheckBox jCheckBoxSkipOk = new JCheckBox();
    private final GridLayout gridLayout2 = new GridLayout();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JPanel jPanelButton = new JPanel();
    private final GridLayout gridLayout5 = new GridLayout();

    /**
     * jbInit runs first and sets the defaults, and the stored settings are loaded afterwards. If
     * jbInit throws, the exception is only printed and construction continues.
     */
    public SHPCheckedPanel(String title, Reportable reportable) {
        super();
        this.title = title;
        this.reportable = reportable;
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Loading after jbInit applies the stored values on top of the defaults set there, instead
        // of the defaults overwriting them.
        updateIni(true, null);
    }

    /**
     * Lays out the panel as an etched main panel with the button row at the bottom and a body in
     * the center. The body holds the content radio buttons at the top, the two text fields in the
     * middle and the options at the bottom.
     */
    private void jbInit() throws Exception {
        this.setBorder(BorderFactory.createEtchedBorder());
        jPanelMain.setBorder(BorderFactory.createEtchedBorder());
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonInitSave();
            }
        });
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonInitOpen();
            }
        });
        this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        jPanelMain.setLayout(new BorderLayout());
        jPanelButton.setLayout(gridLayout5);
        jPanelButton.add(jButtonInitSave, null);
        jPanelButton.add(jButtonInitOpen, null);
        jPanelMain.add(jPanelButton, BorderLayout.SOUTH);
        JButton jButtonHelp = new JButton("ヘルプ");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Opens help under the key "SHPCheckedPanel".
                DialogHelp.processHelp("SHPCheckedPanel");
            }
        });
        jPanelButton.add(jButtonHelp);
        this.add(jPanelMain);
        JPanel jPanelBody = new JPanel();
        jPanelMain.add(jPanelBody);
        jPanelBody.setLayout(new BorderLayout());
        buttonGroupSave.add(jRadioButtonSaveCheckedPoint);
        buttonGroupSave.add(jRadioButtonSaveCheckedPolyline);
        buttonGroupSave.add(jRadioButtonSaveConfirmPoint);
        buttonGroupSave.add(jRadioButtonSaveConfirmPoint);
        jRadioButtonSaveCheckedPolyline.setText("チェックリストのポリライン");
        jRadioButtonSaveConfirmPoint.setText("確認リストの点");
        jPanelContent.setBorder(new TitledBorder(null, "内容", TitledBorder.LEADING, TitledBorder.TOP));
        jPanelBody.add(jPanelContent, BorderLayout.NORTH);
        jPanelContent.setLayout(gridLayout1);
        // Checklist points is the default choice until stored settings are loaded.
        jRadioButtonSaveCheckedPoint.setSelected(true);
        jRadioButtonSaveCheckedPoint.setText("チェックリストの点");
        buttonGroupSave.add(jRadioButtonSaveConfirmPolyline);
        jRadioButtonSaveConfirmPolyline.setText("確認リストのポリライン");
        // One column by four rows gives each content radio button its own row.
        gridLayout1.setColumns(1);
        gridLayout1.setRows(4);
        jPanelContent.add(jRadioButtonSaveCheckedPoint, null);
        jPanelContent.add(jRadioButtonSaveCheckedPolyline, null);
        jPanelContent.add(jRadioButtonSaveConfirmPoint, null);
        jPanelContent.add(jRadioButtonSaveConfirmPolyline, null);
        JPanel jPanelText = new JPanel();
        jPanelBody.add(jPanelText, BorderLayout.CENTER);
        // With zero columns the GridLayout fixes the rows at two and derives the column count, so
        // the two titled field panels stack vertically.
        jPanelText.setLayout(new GridLayout(2, 0));
        JPanel jPanelFieldName = new JPanel();
        jPanelText.add(jPanelFieldName);
        jPanelFieldName.setBorder(new TitledBorder(null, "フィールド名(10バイトまで)", TitledBorder.LEADING, TitledBorder.TOP));
        jPanelFieldName.setLayout(new BorderLayout());
        jPanelFieldName.add(jTextFieldFieldName, BorderLayout.CENTER);
        jTextFieldFieldName.setText("コメント");
        jTextFieldFieldName.setHorizontalAlignment(JTextField.LEFT);
        JPanel jPanelFieldLength = new JPanel();
        jPanelText.add(jPanelFieldLength);
        jPanelFieldLength.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "フィールド長(1から254バイトまで)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelFieldLength.setLayout(new BorderLayout());
        jPanelFieldLength.add(jTextFieldFieldLength, BorderLayout.CENTER);
        jTextFieldFieldLength.setHorizontalAlignment(JTextField.LEFT);
        // The default length 254 matches the upper bound that getFieldLength enforces.
        jTextFieldFieldLength.setText("254");
        jPanelBody.add(jPanelOption, BorderLayout.SOUTH);
        jPanelOption.setBorder(new TitledBorder(null, "オプション", TitledBorder.LEADING, TitledBorder.TOP));
        // Two rows, one for each option checkbox.
        gridLayout2.setRows(2);
        jPanelOption.setLayout(gridLayout2);
        jCheckBoxSkipOk.setText("OK項目は出力しない");
        gridLayout2.setColumns(1);
        jPanelOption.add(jCheckBoxSkipOk, null);
        jPanelOption.add(jCheckBoxElevation3D);
        // A 3D shapefile is on by default.
        jCheckBoxElevation3D.setSelected(true);
        jCheckBoxElevation3D.setText("３次元のシェープファイル");
    }

    /**
     * 設定情報をiniファイルに更新します。
     *
     * @param load true:iniからロード、設定を更新する、false:設定をiniに保存する
     * @param file 利用するファイル
     */
    public void updateIni(boolean load, File file) {
        // Each call builds a fresh DialogInit keyed by title.
        DialogInit dialogInit = new DialogInit(title);
        if (load) {
            // A null file uses the default store. Otherwise the absolute path is used, with
            // reportable receiving the messages.
            if (file == null) {
                dialogInit.readFile();
            } else {
                String filename = file.getAbsolutePath();
                dialogInit.readFile(filename, reportable);
            }
        }
        // Each key string equals the widget's field name. Changing a key means values saved under
        // the old key no longer reach this widget.
        dialogInit.updateIni(jRadioButtonSaveCheckedPoint, "jRadioButtonSaveCheckedPoint", load);
        dialogInit.updateIni(jRadioButtonSaveCheckedPolyline, "jRadioButtonSaveCheckedPolyline", load);
        dialogInit.updateIni(jRadioButtonSaveConfirmPoint, "jRadioButtonSaveConfirmPoint", load);
        dialogInit.updateIni(jRadioButtonSaveConfirmPolyline, "jRadioButtonSaveConfirmPolyline", load);
        dialogInit.updateIni(jTextFieldFieldName, "jTextFieldFieldName", load);
        dialogInit.updateIni(jTextFieldFieldLength, "jTextFieldFieldLength", load);
        dialogInit.updateIni(jCheckBoxSkipOk, "jCheckBoxSkipOk", load);
        dialogInit.updateIni(jCheckBoxElevation3D, "jCheckBoxElevation3D", load);
        // Saving happens only after all eight widgets have been copied into dialogInit, so the
        // written file holds the current panel state. After a load, updateEnabled runs instead.
        if (load == false) {
            if (file == null) {
                dialogInit.saveFile();
            } else {
                String filename = file.getAbsolutePath();
                dialogInit.saveFile(filename, reportable);
            }
        } else {
            updateEnabled();
        }
    }

    private void updateEnabled() {
    }

    /**
     * 有効/無効を設定します。初期設定時に呼び出すこと。
     *
     * @param checkedPointEnabled      チェックリスト点選択の有効/無効
     * @param checkedPolylineEnabled   チェックリストポリライン選択の有効/無効
     * @param checkedConfirmPointEnabled     確認リスト点選択の有効/無効
     * @param checkedConfirmPolylineEnabled  確認リストポリライン選択の有効/無効
     * @param skipOkEnabled            OK項目チェックボックスの有効/無効
     */
    public void initialize(boolean checkedPointEnabled, boolean checkedPolylineEnabled,
                           boolean checkedConfirmPointEnabled, boolean checkedConfirmPolylineEnabled, boolean skipOkEnabled) {
        // Disabling a radio button here makes its getter return false even if it stays selected.
        // If the selected button is disabled, all four content getters can return false. The 3D
        // checkbox is not affected here.
        jRadioButtonSaveCheckedPoint.setEnabled(checkedPointEnabled);
        jRadioButtonSaveCheckedPolyline.setEnabled(checkedPolylineEnabled);
        jRadioButtonSaveConfirmPoint.setEnabled(checkedConfirmPointEnabled);
        jRadioButtonSaveConfirmPolyline.setEnabled(checkedConfirmPolylineEnabled);
        jCheckBoxSkipOk.setEnabled(skipOkEnabled);
    }

    /**
     * パネル内容チェック。常にtrueを返します。
     *
     * @return 問題ないときtrue
     */
    public boolean checkValid() {
        return true;
    }

    /**
     * @return チェックリストの点が選択されているときtrue
     */
    public boolean isSaveCheckedPoint() {
        // The control must be both enabled and selected. The three getters below follow the same
        // rule.
        if (jRadioButtonSaveCheckedPoint.isEnabled()) {
            if (jRadioButtonSaveCheckedPoint.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return チェックリストのポリラインが選択されているときtrue
     */
    public boolean isSaveCheckedPolyline() {
        if (jRadioButtonSaveCheckedPolyline.isEnabled()) {
            if (jRadioButtonSaveCheckedPolyline.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return 確認リストの点が選択されているときtrue
     */
    public boolean isSaveConfirmPoint() {
        if (jRadioButtonSaveConfirmPoint.isEnabled()) {
            if (jRadioButtonSaveConfirmPoint.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return 確認リストのポリラインが選択されているときtrue
     */
    public boolean isSaveConfirmPolyline() {
        if (jRadioButtonSaveConfirmPolyline.isEnabled()) {
            if (jRadioButtonSaveConfirmPolyline.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * フィールド名を返します。<br>
     * これを利用する前に{@link #checkValid()}でエラーをチェックすること。
     *
     * @return フィールド名
     */
    public String getFieldName() {
        // Returns the raw text; this method does not check its length or bytes.
        return jTextFieldFieldName.getText();
    }

    /**
     * フィールド長を返します。<br>
     * 該当するフィールドが空か数値でないとき254を返します。<br>
     * 該当するフィールドが1に満たないとき１を返します。<br>
     * 該当するフィールドが254を超えるとき254を返します。<br>
     * これを利用する前に{@link #checkValid()}でエラーをチェックすること。
     *
     * @param report レポート
     * @return フィールド長(1から254)
     */
    public int getFieldLength(LandReport report) {
        // The field name is used only to label the report messages below.
        final String fieldName = jTextFieldFieldName.getText();
        final String fieldLengthText = jTextFieldFieldLength.getText();
        // An empty or null length text falls back to 254.
        if (fieldLengthText == null || fieldLengthText.length() == 0) {
            report.report(Reportable.REPORT, "フィール「" + fieldName + "」のフィールド長を254にします");
            return 254;
        }
        // Non-integer text, such as "abc", also falls back to 254 and is reported.
        if (StringUtil.isIntegerNumber(fieldLengthText) == false) {
            report.report(Reportable.REPORT, "フィール「" + fieldName + "」のフィールド長を254にします");
            return 254;
        } else {
            final int fieldLen = StringUtil.parseInt(fieldLengthText);
            // For example, "0" or "-5" gives 1, "300" gives 254, and "100" is returned as 100.
            // Each adjustment is reported through report.
            if (fieldLen <= 0) {
                report.report(Reportable.REPORT, "フィール「" + fieldName + "」のフィールド長を1にします");
                return 1;
            } else if (fieldLen > 254) {
                report.report(Reportable.REPORT, "フィール「" + fieldName + "」のフィールド長を254にします");
                return 254;
            } else {
                return fieldLen; // 1-254
            }
        }
    }

    public boolean isSkipOk() {
        // Unlike the other getters, this ignores the enabled state, so a checkbox disabled through
        // initialize still counts when it is selected.
        return jCheckBoxSkipOk.isSelected();
    }

    /**
     * ３次元のシェープファイル
     *
     * @return ３次元のシェープファイルのとき、true
     */
    public boolean isElevation3D() {
        // Nothing in this class disables this checkbox, so in practice its selected state decides
        // the result.
        if (jCheckBoxElevation3D.isEnabled()) {
            if (jCheckBoxElevation3D.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 設定ファイルを保存
     */
    private void processButtonInitSave() {
        File file = DialogInit.getFileSave(title, this);
        // A null result from the dialog leaves the settings untouched.
        if (file != null) {
            updateIni(false, file);
        }
    }

    /**
     * 設定ファイルを開く
     */
    private void processButtonInitOpen() {
        File file = DialogInit.getFileOpen(title, this);
        if (file != null) {
            // Loading from the chosen file also refreshes every widget.
            updateIni(true, file);
        }
    }
}
