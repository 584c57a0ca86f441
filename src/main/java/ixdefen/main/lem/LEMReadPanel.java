/*
 * Accessory panel shown beside the LEM file chooser, with a checkbox that limits reading to a
 * square around the reference point, a field for the square's side length in metres, and buttons
 * to save settings, load settings and show help. Settings go through DialogInit, keyed by title
 * and classNameAction. updateIni either reads them into the controls or writes the controls out,
 * depending on its flag. initialize sets whether the rectangle controls are usable from the
 * reference point's presence, and updateEnabled then ties the size label and field to the
 * checkbox. LEMReadAction reads the result through checkValid, isInsideRectangle and
 * getRectangelSize.
 */
package ixdefen.main.lem;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * LEM FileChooser Panel
 */
class LEMReadPanel extends JPanel {

    /** serialVersionUID */
    private static final long serialVersionUID = 1L;
    /** タイトル */
    private String title;
    /** クラス名(init用) */
    private String classNameAction;
    /** JFileChooser */
    private JFileChooser jFileChooser;
    /** AppMediator */
    private AppMediator appMediator;

    /** 矩形設定 */
    private final JPanel jPanelCoord = new JPanel();
    /** 矩形内 */
    private final JCheckBox jCheckBoxInsideRectangle = new JCheckBox();
    /** 矩形の幅・高さ(m) */
    private final JLabel jLabelRectangleSize = new JLabel();
    /** 矩形の幅・高さ(m) */
    private final JTextField jTextFieldRectangleSize = new JTextField();
    /**
     * Layout managers for the panel holding the size label and field, and for the two-row settings
     * panel.
     */
    private final BorderLayout borderLayout4 = new BorderLayout();
    private final JPanel jPanelRectangleSize = new JPanel();
    private final GridLayout gridLayout1 = new GridLayout();
    /** 設定を保存ボタン */
    private final JButton jButtonInitSave = new JButton();
    /** 設定を開くボタン */
    private final JButton jButtonInitOpen = new JButton();

    /**
     * コンストラクタ
     * @param title String
     * @param classNameAction String
     * @param dir File 設定ファイル
     * @param jFileChooser JFileChooser
     * @param appMediator AppMediator
     */
    LEMReadPanel(String title, String classNameAction,
                  File dir, JFileChooser jFileChooser, AppMediator appMediator) {

        this.title = title;
        this.classNameAction = classNameAction;
        this.jFileChooser = jFileChooser;
        this.appMediator = appMediator;

        // An exception while building the controls is only printed, and construction goes on to
        // load the settings (from dir, or the default ini when dir is null) into whatever controls
        // exist.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 設定ファイル読み込み・設定
        updateIni(true, dir);

    }

    /**
     * jbInit
     * @throws Exception 例外
     */
    private void jbInit() throws Exception {

        // このパネル
        this.setBorder(BorderFactory.createEtchedBorder());
        // レイアウト
        this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        // xxPanel1
        JPanel xxPanel1 = new JPanel();
        this.add(xxPanel1);
        xxPanel1.setLayout(new BorderLayout(0, 0));

        // yPanel
        JPanel yPanel = new JPanel();
        xxPanel1.add(yPanel);
        yPanel.setLayout(new BoxLayout(yPanel, BoxLayout.X_AXIS));
        // 矩形設定
        gridLayout1.setColumns(1);
        gridLayout1.setRows(2);
        yPanel.add(jPanelCoord);
        jPanelCoord.setLayout(gridLayout1);
        jPanelCoord.setBorder(BorderFactory.createEtchedBorder());
        // 矩形内
        jCheckBoxInsideRectangle.setText("\u53c2\u7167\u70b9\u3092\u4e2d\u5fc3\u3068\u3059\u308b\u77e9\u5f62\u5185\u306e\u307f");
        // Toggling the checkbox enables or disables the size label and field right away.
        jCheckBoxInsideRectangle.addActionListener(
            new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    updateEnabled();
                }
            });
        jLabelRectangleSize.setText("\u77e9\u5f62\u306e\u5e45\u9ad8\u3055(m)");
        // The default text 1000.0 matches the value getRectangelSize returns when the field is
        // disabled.
        jTextFieldRectangleSize.setText("1000.0");
        jTextFieldRectangleSize.setHorizontalAlignment(JTextField.RIGHT);
        // jPanelRectangleSize
        jPanelRectangleSize.setBorder(BorderFactory.createEtchedBorder());
        jPanelRectangleSize.setLayout(borderLayout4);
        jPanelRectangleSize.add(jLabelRectangleSize, BorderLayout.WEST);
        jPanelRectangleSize.add(jTextFieldRectangleSize, BorderLayout.CENTER);
        // 矩形設定
        jPanelCoord.add(jCheckBoxInsideRectangle, null);
        jPanelCoord.add(jPanelRectangleSize, null);

        // ボタンパネル
        JPanel jPanelButton = new JPanel();
        // The buttons sit below the settings panel, and help is added after the save and open
        // buttons.
        xxPanel1.add(jPanelButton, BorderLayout.SOUTH);
        JButton helpButton = new JButton("\u30d8\u30eb\u30d7");
        helpButton.addActionListener(
            new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    DialogHelp.processHelp("LEMReadPanel");
                }
            });
        // 設定を保存ボタン
        jButtonInitSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processInitSave();
            }
        });
        jButtonInitSave.setText("\u8a2d\u5b9a\u3092\u4fdd\u5b58");
        jPanelButton.add(jButtonInitSave);

        // 設定を開くボタン
        jButtonInitOpen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processInitOpen();
            }
        });
        jButtonInitOpen.setText("\u8a2d\u5b9a\u3092\u958b\u304f");
        jPanelButton.add(jButtonInitOpen);

        jPanelButton.add(helpButton);
    }

    /**
     * 設定ファイル読み込み・設定
     * @param isOpen boolean true:設定を読込、false:設定を保存
     * @param dir File 設定ファイル(nullのとき既定の設定ファイル)
     */
    void updateIni(boolean isOpen, File dir) {

        DialogInit dialogInit = new DialogInit(title, classNameAction);
        // When loading, the ini is read first so the mappings below take their values from it;
        // with no directory the default settings file is used.
        if (isOpen) {
            if (dir == null) {
                dialogInit.readFile();
            } else {
                dialogInit.readFile(dir.getAbsolutePath(), appMediator.getLandReport());
            }
        }

        // JFileChooser 処理ファイル name
        dialogInit.updateIniForOpen(jFileChooser, isOpen);

        // データ読込
        dialogInit.updateIni(
            jCheckBoxInsideRectangle,
            "jCheckBoxInsideRectangle",
            isOpen);
        // The same key names are used for reading and writing, so a saved file loads back into the
        // same controls.
        dialogInit.updateIni(
            jTextFieldRectangleSize,
            "jTextFieldRectangleSize",
            isOpen);

        // When saving, the file is written only after every control has been mapped into
        // dialogInit; after loading, updateEnabled makes the size field match the loaded checkbox
        // state.
        if (!isOpen) {
            if (dir == null) {
                dialogInit.saveFile();
            } else {
                dialogInit.saveFile(dir.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            // データの整合性
            updateEnabled();
        }
    }

    /**
     * データの整合性
     */
    void updateEnabled() {

        // 矩形の幅・高さ(m)
        jLabelRectangleSize.setEnabled(jCheckBoxInsideRectangle.isSelected());
        // The size label and field are enabled exactly when the checkbox is selected, whatever
        // initialize set before.
        jTextFieldRectangleSize.setEnabled(jCheckBoxInsideRectangle.isSelected());
    }

    /**
     * 初期化
     * @param isEnabled boolean true:参照点があるので操作は有効
     */
    void initialize(boolean isEnabled) {

        // 参照点を中心とする矩形内のみ
        jCheckBoxInsideRectangle.setEnabled(isEnabled);
        // All three controls are first set from whether a reference point exists, then
        // updateEnabled resets the label and field from the checkbox.
        jLabelRectangleSize.setEnabled(isEnabled);
        jTextFieldRectangleSize.setEnabled(isEnabled);

        // データの整合性
        updateEnabled();
    }

    /**
     * "OK"のときチェック
     * @return boolean true => OK
     */
    boolean checkValid() {

        // 矩形の幅・高さ
        // 参照点を中心とする矩形内のみがONのときに処理
        if (jCheckBoxInsideRectangle.isEnabled()) {
            // The size is checked as a positive number only when the rectangle option is both
            // enabled and selected; otherwise the panel is always valid.
            if (jCheckBoxInsideRectangle.isSelected()) {
                if (!SwingUtil.checkPositiveDouble(title, jLabelRectangleSize.getText(), jTextFieldRectangleSize)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 参照点を中心とする矩形内か
     * @return boolean
     */
    boolean isInsideRectangle() {
        // Both conditions are required: a selected checkbox counts as off while it is disabled for
        // lack of a reference point.
        if (jCheckBoxInsideRectangle.isEnabled()) {
            if (jCheckBoxInsideRectangle.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 矩形rectangelSize
     * @return double
     */
    double getRectangelSize() {
        // The field's text is parsed only while it is enabled; a disabled field yields the default
        // of 1000.0.
        if (jTextFieldRectangleSize.isEnabled()) {
            return StringUtil.parseDouble(jTextFieldRectangleSize.getText());
        }
        return 1000.0;
    }

    /**
     * 設定を保存ボタン
     */
    private void processInitSave() {

        // A null file from the save chooser leaves everything unchanged; otherwise the current
        // controls are written to the chosen file.
        File file = DialogInit.getFileSave(title, this);
        if (file != null) {
            updateIni(false, file);
        }
    }

    /**
     * 設定を開くボタン
     */
    private void processInitOpen() {

        // A null file leaves the controls unchanged; otherwise the settings are loaded from the
        // chosen file and the enabled states are synced.
        File file = DialogInit.getFileOpen(title, this);
        if (file != null) {
            updateIni(true, file);
        }
    }
}
