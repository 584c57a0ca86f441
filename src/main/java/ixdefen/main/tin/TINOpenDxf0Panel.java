/*
 * Builds a Swing accessory panel for a file chooser that collects DXF TIN loading options:
 * converting closed 3-point POLYLINEs, showing the TIN, ortho texture at low or high resolution,
 * and a downward elevation offset picked from ten radio buttons. The constructor stores its
 * collaborators, lays out the controls in jbInit, then loads saved settings through
 * updateIni(true, file). updateIni is the single path for both reading and writing settings: it
 * maps each control to a key string in a fresh DialogInit built from title and classNameAction.
 * The save/open buttons call updateIni with a user-chosen file, and callers read the choices
 * through the is… getters and getOffsetMeter.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.ErrorLog;

/**
 * TINファイル(.dxf) を開くダイアログのアクセサリパネル
 */
public class TINOpenDxf0Panel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Names the settings together with classNameAction in every DialogInit, and titles the
     * settings file dialogs.
     */
    private String title;

    private String classNameAction;

    /**
     * Handed to DialogInit.updateIniForOpen so the chooser's own state is read or written with the
     * panel settings.
     */
    private JFileChooser jFileChooser;

    /**
     * Supplies the land report used when settings come from, or go to, an explicit file rather
     * than the default one.
     */
    private AppMediator appMediator;

    /* チェックボタン */
    private final JCheckBox jCheckBoxShowTin = new JCheckBox();

    /**
     * Its state decides whether the two resolution radios are enabled; see updateEnabled.
     */
    private final JCheckBox jCheckBoxTextureMap = new JCheckBox();

    /**
     * コンストラクタ
     * 
     * @param title
     *            このプログラムの名前
     * @param classNameAction
     *            親となるActionクラス名
     */
    public TINOpenDxf0Panel(String title, String classNameAction, File file,
            JFileChooser jFileChooser, AppMediator appMediator) {

        // Field initializers run right after super(), so the controls declared further down
        // already exist when jbInit uses them.
        super();

        this.title = title;

        this.classNameAction = classNameAction;

        this.jFileChooser = jFileChooser;

        this.appMediator = appMediator;

        try {

            jbInit();
        } catch (Exception e) {

            // A layout failure is only printed; construction still goes on to load the settings.
            e.printStackTrace();
        }

        // A null file loads the default settings file; a loaded value overrides the defaults that
        // jbInit set.
        updateIni(true, file);
    }

    private void jbInit() throws Exception {

        setBorder(BorderFactory.createEtchedBorder());

        setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

        /* メインのコンテントペイン */
        add(jPanelMain);
        jPanelMain.setBorder(BorderFactory.createEtchedBorder());
        jPanelMain.setLayout(new BorderLayout(0, 0));

        JPanel jPanel1 = new JPanel();
        jPanelMain.add(jPanel1, BorderLayout.CENTER);

        // Four rows, filled in the order they are added below: polyline, 3D display, texture,
        // offset.
        jPanel1.setLayout(new GridLayout(4, 0, 0, 0));

        jPanelIncludePolyline.setBorder(new TitledBorder(null, "拡張", TitledBorder.LEADING, TitledBorder.TOP, null,
                null));
        jPanel1.add(jPanelIncludePolyline);
        jPanelIncludePolyline.setLayout(new GridLayout(1, 0, 0, 0));

        jPanelIncludePolyline.add(jCheckBoxIncludePolyline);
        jCheckBoxIncludePolyline.setText("3点の閉じたPOLYLINEも変換する");

        /* 表示チェックボタン */
        jPanelShowTin.setBorder(new TitledBorder(null, "3D表示", TitledBorder.LEADING, TitledBorder.TOP, null, null));

        jPanel1.add(jPanelShowTin);

        jPanelShowTin.setLayout(new GridLayout(1, 0, 0, 0));

        jPanelShowTin.add(jCheckBoxShowTin);
        jCheckBoxShowTin.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                updateEnabled();
            }
        });
        // This is only the default; a stored value replaces it in updateIni.
        jCheckBoxShowTin.setSelected(true);
        jCheckBoxShowTin.setText("TINを表示する");

        jPanelTexture.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "オルソ画像貼り付け",
                TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanel1.add(jPanelTexture);

        // Three columns put the checkbox and both resolution radios on one row.
        jPanelTexture.setLayout(new GridLayout(0, 3, 0, 0));

        jPanelTexture.add(jCheckBoxTextureMap);
        jCheckBoxTextureMap.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                updateEnabled();
            }
        });
        jCheckBoxTextureMap.setText("オルソ貼り付け");

        buttonGroupTexture.add(jRadioButtonTextureLow);
        jPanelTexture.add(jRadioButtonTextureLow);
        // Low resolution is the default choice; the ButtonGroup keeps the two radios exclusive.
        jRadioButtonTextureLow.setSelected(true);

        jPanelTexture.add(jRadioButtonTextureHigh);
        buttonGroupTexture.add(jRadioButtonTextureHigh);

        jPanelOffset.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                "オフセット（TINの表示位置を下げる、単位はメートル、デフォルトは-0.1）", TitledBorder.LEADING,
                TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanel1.add(jPanelOffset);
        // Ten columns hold all ten offset radios on one row.
        jPanelOffset.setLayout(new GridLayout(0, 10, 0, 0));

        buttonGroupOffset.add(jRadioButtonOffsetMinus000000);
        jPanelOffset.add(jRadioButtonOffsetMinus000000);

        buttonGroupOffset.add(jRadioButtonOffsetMinus000010);
        jPanelOffset.add(jRadioButtonOffsetMinus000010);

        buttonGroupOffset.add(jRadioButtonOffsetMinus000020);
        jPanelOffset.add(jRadioButtonOffsetMinus000020);

        buttonGroupOffset.add(jRadioButtonOffsetMinus000050);
        jPanelOffset.add(jRadioButtonOffsetMinus000050);

        buttonGroupOffset.add(jRadioButtonOffsetMinus000100);
        // The -0.1 radio is preselected, which matches the default named in the border title.
        jRadioButtonOffsetMinus000100.setSelected(true);
        jPanelOffset.add(jRadioButtonOffsetMinus000100);

        buttonGroupOffset.add(jRadioButtonOffsetMinus000200);
        jPanelOffset.add(jRadioButtonOffsetMinus000200);

        buttonGroupOffset.add(jRadioButtonOffsetMinus000500);
        jPanelOffset.add(jRadioButtonOffsetMinus000500);

        buttonGroupOffset.add(jRadioButtonOffsetMinus001000);
        jPanelOffset.add(jRadioButtonOffsetMinus001000);

        buttonGroupOffset.add(jRadioButtonOffsetMinus002000);
        jPanelOffset.add(jRadioButtonOffsetMinus002000);

        buttonGroupOffset.add(jRadioButtonOffsetMinus005000);
        jPanelOffset.add(jRadioButtonOffsetMinus005000);

        /* 下部のボタンエリア */
        JPanel jPanel = new JPanel();
        jPanelMain.add(jPanel, BorderLayout.SOUTH);

        JButton jButton1 = new JButton();
        jButton1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                processInitSave();
            }
        });
        jButton1.setText("設定を保存");
        jPanel.add(jButton1);

        JButton jButton2 = new JButton();
        jButton2.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                processInitOpen();
            }
        });
        jButton2.setText("設定を開く");
        jPanel.add(jButton2);

        jPanel.add(jButtonHelp);
        jButtonHelp.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {

                DialogHelp.processHelp("TINOpenDxf0Panel");
            }
        });

    }

    /**
     * 設定ファイルの読み込み・書き込み
     * 
     * @param open
     *            trueなら読み込み、falseなら書き込み
     * @param file
     *            設定ファイル。nullなら既定の設定ファイル
     */
    public void updateIni(boolean open, File file) {

        // A new DialogInit is created on every call, so nothing carries over between loads and
        // saves except through files.
        DialogInit dialogInit = new DialogInit(title, classNameAction);

        // The else below belongs to the inner test: on open, a null file reads the default file,
        // and any other file is read by its absolute path.
        if (open)
            /* ファイルを読む */

            if (file == null)
                dialogInit.readFile();
            else
                dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());

        /* データの設定 */
        dialogInit.updateIniForOpen(jFileChooser, open);

        // Each key is the field's name as a string, so renaming a control without its key breaks
        // loading of existing settings.
        dialogInit.updateIni(jCheckBoxIncludePolyline, "jCheckBoxIncludePolyline", open);

        dialogInit.updateIni(jCheckBoxShowTin, "jCheckBoxShowTin", open);

        dialogInit.updateIni(jCheckBoxTextureMap, "jCheckBoxTextureMap", open);

        dialogInit.updateIni(jRadioButtonTextureLow, "jRadioButtonTextureLow", open);
        dialogInit.updateIni(jRadioButtonTextureHigh, "jRadioButtonTextureHigh", open);

        // Each of the ten offset radios is stored under its own key rather than as a single value.
        dialogInit.updateIni(jRadioButtonOffsetMinus000000, "jRadioButtonOffsetMinus000000", open);
        dialogInit.updateIni(jRadioButtonOffsetMinus000010, "jRadioButtonOffsetMinus000010", open);
        dialogInit.updateIni(jRadioButtonOffsetMinus000020, "jRadioButtonOffsetMinus000020", open);
        dialogInit.updateIni(jRadioButtonOffsetMinus000050, "jRadioButtonOffsetMinus000050", open);
        dialogInit.updateIni(jRadioButtonOffsetMinus000100, "jRadioButtonOffsetMinus000100", open);
        dialogInit.updateIni(jRadioButtonOffsetMinus000200, "jRadioButtonOffsetMinus000200", open);
        dialogInit.updateIni(jRadioButtonOffsetMinus000500, "jRadioButtonOffsetMinus000500", open);
        dialogInit.updateIni(jRadioButtonOffsetMinus001000, "jRadioButtonOffsetMinus001000", open);
        dialogInit.updateIni(jRadioButtonOffsetMinus002000, "jRadioButtonOffsetMinus002000", open);
        dialogInit.updateIni(jRadioButtonOffsetMinus005000, "jRadioButtonOffsetMinus005000", open);

        // The first else pairs with the file test and the last else pairs with !open, so a save
        // writes the file and a load re-applies updateEnabled.
        if (!open)
            /* ファイルに書き込む */

            if (file == null)
                dialogInit.saveFile();
            else
                dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
        else
            /* open時 */
            updateEnabled();

    }

    /**
     * POLYLINE閉鎖変換
     */
    private final JCheckBox jCheckBoxIncludePolyline = new JCheckBox();

    private final JPanel jPanelIncludePolyline = new JPanel();

    private final JPanel jPanelShowTin = new JPanel();

    private final JPanel jPanelTexture = new JPanel();

    private final JPanel jPanelOffset = new JPanel();

    /**
     * Field names encode the offset in hundredths with padding; for example Minus000010 carries
     * the label "-0.01".
     */
    private final JRadioButton jRadioButtonOffsetMinus000000 = new JRadioButton("0.0");

    private final JRadioButton jRadioButtonOffsetMinus000010 = new JRadioButton("-0.01");

    private final JRadioButton jRadioButtonOffsetMinus000020 = new JRadioButton("-0.02");

    private final JRadioButton jRadioButtonOffsetMinus000050 = new JRadioButton("-0.05");

    private final JRadioButton jRadioButtonOffsetMinus000100 = new JRadioButton("-0.1");

    private final JRadioButton jRadioButtonOffsetMinus000200 = new JRadioButton("-0.2");

    private final JRadioButton jRadioButtonOffsetMinus000500 = new JRadioButton("-0.5");

    private final JRadioButton jRadioButtonOffsetMinus001000 = new JRadioButton("-1.0");

    private final JRadioButton jRadioButtonOffsetMinus002000 = new JRadioButton("-2.0");

    private final JRadioButton jRadioButtonOffsetMinus005000 = new JRadioButton("-5.0");

    /**
     * Makes the ten offset radios mutually exclusive, which getOffsetMeter relies on to return a
     * single value.
     */
    private final ButtonGroup buttonGroupOffset = new ButtonGroup();;

    private final JRadioButton jRadioButtonTextureLow = new JRadioButton("低解像度");

    private final JRadioButton jRadioButtonTextureHigh = new JRadioButton("高解像度");

    /**
     * Keeps the low and high resolution radios mutually exclusive.
     */
    private final ButtonGroup buttonGroupTexture = new ButtonGroup();;

    private final JPanel jPanelMain = new JPanel();

    /**
     * ヘルプボタン
     */
    private final JButton jButtonHelp = new JButton("ヘルプ");

    /**
     * 選択ボタン状態を変化させる
     */
    void updateEnabled() {

        // Resolution choice only matters while texture mapping is on, so both radios follow the
        // checkbox.
        boolean b = jCheckBoxTextureMap.isSelected();

        jRadioButtonTextureLow.setEnabled(b);
        jRadioButtonTextureHigh.setEnabled(b);
    }

    /**
     * 親から初期化させる
     */
    public void initialize() {

    }

    /**
     * 開けるならtrue
     */
    public boolean checkValid() {

        // Always reports the panel as valid.
        return true;
    }

    public boolean isIncludePolyline() {

        return jCheckBoxIncludePolyline.isSelected();
    }

    public boolean isShowTin() {

        return jCheckBoxShowTin.isSelected();
    }

    public boolean isTextureMap() {

        return jCheckBoxTextureMap.isSelected();
    }

    public boolean isTextureHigh() {

        // High resolution counts only while the texture checkbox is ticked; for example, High
        // selected with the box cleared returns false.
        if (!jCheckBoxTextureMap.isSelected())

            return false;

        if (jRadioButtonTextureHigh.isSelected())

            return true;

        return false;
    }

    /**
     * 設定ファイル保存ダイアログを開き、選択されたファイルへ設定を保存する
     */
    private void processInitSave() {

        // A null result means the dialog was cancelled and nothing is written.
        File file = DialogInit.getFileSave(title, this);

        if (file != null) {

            updateIni(false, file);
        }
    }

    private void processInitOpen() {

        // Loading from a chosen file also refreshes the resolution radios through updateEnabled at
        // the end of updateIni.
        File file = DialogInit.getFileOpen(title, this);

        if (file != null) {

            updateIni(true, file);
        }
    }

    /**
     * オフセットを得る
     */
    double getOffsetMeter() {

        // Tests the radios in label order and returns the first selected one's value; for example,
        // the -0.2 radio yields -0.20.
        if (jRadioButtonOffsetMinus000000.isSelected())

            return 0.00;

        if (jRadioButtonOffsetMinus000010.isSelected())

            return -0.01;
        if (jRadioButtonOffsetMinus000020.isSelected())

            return -0.02;
        if (jRadioButtonOffsetMinus000050.isSelected())

            return -0.05;

        if (jRadioButtonOffsetMinus000100.isSelected())

            return -0.10;
        if (jRadioButtonOffsetMinus000200.isSelected())

            return -0.20;
        if (jRadioButtonOffsetMinus000500.isSelected())

            return -0.50;

        if (jRadioButtonOffsetMinus001000.isSelected())

            return -1.00;
        if (jRadioButtonOffsetMinus002000.isSelected())

            return -2.00;
        if (jRadioButtonOffsetMinus005000.isSelected())

            return -5.00;

        // Reached only when no offset radio is selected; it logs and falls back to 0.0.
        ErrorLog.println("TINOpenDxf0Panel::getOffsetMeter unknown");

        return 0.00;
    }
}
