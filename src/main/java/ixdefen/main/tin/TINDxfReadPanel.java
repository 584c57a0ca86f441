/*
 * A Swing settings panel for reading triangles from DXF. It holds two choices: whether closed
 * three-point POLYLINEs are also converted, and a vertical offset picked from ten radio buttons.
 * The constructor builds the components and then loads stored values through updateIni(true,
 * null). The save and open buttons ask for a file and call the same updateIni with read set to
 * false or true, so one list of component bindings serves both directions. Callers read the result
 * through isIncludePolyline and getOffsetMeter.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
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

public class TINDxfReadPanel extends JPanel {

    // serialVersionUID for serialization
    private static final long serialVersionUID = 1L;

    /**
     * Passed to DialogInit and to the file dialogs, so it serves as the key for this panel's
     * stored settings.
     */
    private String title;
    /**
     * Handed to DialogInit.updateIniForOpen, so its stored state is loaded and saved together with
     * this panel's controls.
     */
    private JFileChooser jFileChooser;
    private AppMediator appMediator;

    private final JPanel jPanelMain = new JPanel();
    private final JCheckBox jCheckBoxIncludePolyline = new JCheckBox();
    /**
     * Each button's label matches the value getOffsetMeter returns for it. Adding an offset means
     * changing jbInit, updateIni and getOffsetMeter together.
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
     * Grouping keeps at most one offset selected, so the first match in getOffsetMeter is the only
     * match.
     */
    private final ButtonGroup buttonGroupOffset = new ButtonGroup();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();

    /**
     * コンストラクタ。
     * @param title String タイトル
     * @param jFileChooser JFileChooser ファイルオブジェクト
     * @param appMediator AppMediator アプリ間実行クラス
     */
    public TINDxfReadPanel(String title, JFileChooser jFileChooser, AppMediator appMediator) {
        this.title = title;
        this.jFileChooser = jFileChooser;
        this.appMediator = appMediator;
        // If jbInit fails, the stack trace is printed and construction goes on, so updateIni may
        // run against a partly built panel.
        try {
            jbInit();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        // Must run after jbInit, because reading the ini writes its values into the components
        // jbInit has set up.
        updateIni(true, null);
    }

    /**
     * GUI コンポーネントの初期化を行う。
     * @throws Exception 例外
     */
    private void jbInit() throws Exception {
        this.setBorder(BorderFactory.createEtchedBorder());
        this.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));

        jPanelMain.setBorder(BorderFactory.createEtchedBorder());
        this.add(jPanelMain);

        jPanelMain.setLayout(new BorderLayout(0, 0));

        JPanel jPanel1 = new JPanel();
        jPanelMain.add(jPanel1);
        // Two rows: the polyline box on top and the offset box below.
        jPanel1.setLayout(new GridLayout(2, 1, 0, 0));

        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(null, "DXFのポリライン", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanel1.add(panel);
        panel.setLayout(new GridLayout(1, 0, 0, 0));

        panel.add(jCheckBoxIncludePolyline);
        jCheckBoxIncludePolyline.setText("３点の閉じたPOLYLINEも変換する");

        JPanel panel_1 = new JPanel();
        panel_1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "オフセット（TINの表示位置を下げる、単位はメートル、デフォルトは-0.1）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanel1.add(panel_1);
        // Zero rows and ten columns puts all ten offset buttons on one line; an eleventh button
        // would wrap to a second row.
        panel_1.setLayout(new GridLayout(0, 10, 0, 0));

        buttonGroupOffset.add(jRadioButtonOffsetMinus000000);
        panel_1.add(jRadioButtonOffsetMinus000000);

        buttonGroupOffset.add(jRadioButtonOffsetMinus000010);
        panel_1.add(jRadioButtonOffsetMinus000010);

        buttonGroupOffset.add(jRadioButtonOffsetMinus000020);
        panel_1.add(jRadioButtonOffsetMinus000020);

        buttonGroupOffset.add(jRadioButtonOffsetMinus000050);
        panel_1.add(jRadioButtonOffsetMinus000050);

        buttonGroupOffset.add(jRadioButtonOffsetMinus000100);
        // Default of -0.1 m, matching the border text. A later ini read may replace it.
        jRadioButtonOffsetMinus000100.setSelected(true);

        panel_1.add(jRadioButtonOffsetMinus000100);

        buttonGroupOffset.add(jRadioButtonOffsetMinus000200);
        panel_1.add(jRadioButtonOffsetMinus000200);

        buttonGroupOffset.add(jRadioButtonOffsetMinus000500);
        panel_1.add(jRadioButtonOffsetMinus000500);

        buttonGroupOffset.add(jRadioButtonOffsetMinus001000);
        panel_1.add(jRadioButtonOffsetMinus001000);

        buttonGroupOffset.add(jRadioButtonOffsetMinus002000);
        panel_1.add(jRadioButtonOffsetMinus002000);

        buttonGroupOffset.add(jRadioButtonOffsetMinus005000);
        panel_1.add(jRadioButtonOffsetMinus005000);

        JPanel jPanel2 = new JPanel();
        jPanelMain.add(jPanel2, BorderLayout.SOUTH);
        JButton jButtonHelp = new JButton("ヘルプ");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent event) {
                DialogHelp.processHelp("TINDxfReadPanel");
            }
        });
        jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent event) {
                processInitSave();
            }
        });
        jButtonInitSave.setText("設定を保存");
        jPanel2.add(jButtonInitSave);
        jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent event) {
                processInitOpen();
            }
        });
        jButtonInitOpen.setText("設定を開く");
        jPanel2.add(jButtonInitOpen);
        jPanel2.add(jButtonHelp);
    }

    /**
     * iniファイルの入出力
     * @param read boolean 真ならiniファイル読み込み、偽なら出力
     * @param file File ファイル（nullのときはデフォルトファイル）
     */
    public void updateIni(boolean read, File file) {
        //iniファイルの入出力
        DialogInit init = new DialogInit(title);
        // When reading, the file is loaded before the component bindings so they can pick up its
        // values. When writing, the bindings collect values first and the file is saved
        // afterwards.
        if (read) {
            if (file == null) {
                //すべての設定値を iniファイルから読み込む
                init.readFile();
            } else {
                // An explicit file is read by its absolute path, with the mediator's land report
                // passed along.
                init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        init.updateIniForOpen(jFileChooser, read);
        init.updateIni(jCheckBoxIncludePolyline, read);
        //ラジオボタン
        init.updateIni(jRadioButtonOffsetMinus000000, "jRadioButtonOffsetMinus000000", read);
        init.updateIni(jRadioButtonOffsetMinus000010, "jRadioButtonOffsetMinus000010", read);
        init.updateIni(jRadioButtonOffsetMinus000020, "jRadioButtonOffsetMinus000020", read);
        init.updateIni(jRadioButtonOffsetMinus000050, "jRadioButtonOffsetMinus000050", read);
        init.updateIni(jRadioButtonOffsetMinus000100, "jRadioButtonOffsetMinus000100", read);
        init.updateIni(jRadioButtonOffsetMinus000200, "jRadioButtonOffsetMinus000200", read);
        init.updateIni(jRadioButtonOffsetMinus000500, "jRadioButtonOffsetMinus000500", read);
        init.updateIni(jRadioButtonOffsetMinus001000, "jRadioButtonOffsetMinus001000", read);
        init.updateIni(jRadioButtonOffsetMinus002000, "jRadioButtonOffsetMinus002000", read);
        init.updateIni(jRadioButtonOffsetMinus005000, "jRadioButtonOffsetMinus005000", read);
        // Saving comes only after every binding above has copied its component's value.
        if (!read) {
            if (file == null) {
                //現在の設定をiniファイルに保存する
                init.saveFile();
            } else {
                init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            updateEnabled();
        }
    }

    /**
     * 利用可能変更
     */
    private void updateEnabled() {
    }

    /**
     * 初期化
     */
    public void initialize() {
    }

    /**
     * 入力チェック
     * @return boolean 真ならOK
     */
    public boolean checkValid() {
        // Returns true for every state: the checkbox and the grouped radio buttons cannot hold an
        // invalid value.
        return true;
    }

    /**
     * ３点の閉じたPOLYLINEも変換するか
     * @return boolean 真なら変換する
     */
    public boolean isIncludePolyline() {
        return jCheckBoxIncludePolyline.isSelected();
    }

    /**
     * オフセット（単位はメートル）
     * @return double オフセット（単位はメートル）
     */
    public double getOffsetMeter() {
        // Checked in button order; the first selected button decides the value. For example, the
        // "-0.5" button returns -0.5.
        if (jRadioButtonOffsetMinus000000.isSelected()) {
            return 0;
        }
        if (jRadioButtonOffsetMinus000010.isSelected()) {
            return -0.01;
        }
        if (jRadioButtonOffsetMinus000020.isSelected()) {
            return -0.02;
        }
        if (jRadioButtonOffsetMinus000050.isSelected()) {
            return -0.05;
        }
        if (jRadioButtonOffsetMinus000100.isSelected()) {
            return -0.1;
        }
        if (jRadioButtonOffsetMinus000200.isSelected()) {
            return -0.2;
        }
        if (jRadioButtonOffsetMinus000500.isSelected()) {
            return -0.5;
        }
        if (jRadioButtonOffsetMinus001000.isSelected()) {
            return -1.0;
        }
        if (jRadioButtonOffsetMinus002000.isSelected()) {
            return -2.0;
        }
        if (jRadioButtonOffsetMinus005000.isSelected()) {
            return -5.0;
        }
        // Reached only when no button in the group is selected. It logs and returns 0, not the
        // -0.1 default.
        ErrorLog.println("TINDxfReadPanel::getOffsetMeter unknown");
        return 0;
    }

    /**
     * 設定を保存
     */
    private void processInitSave() {
        //ファイル保存ダイアログの取得
        File file = DialogInit.getFileSave(title, this);
        // A null result ends the action without writing anything.
        if (file == null) {
            return;
        }
        updateIni(false, file);
    }

    /**
     * 設定を開く
     */
    private void processInitOpen() {
        //ファイルオープンダイアログの取得
        File file = DialogInit.getFileOpen(title, this);
        if (file == null) {
            return;
        }
        // Reading the chosen file overwrites the values currently shown in the panel.
        updateIni(true, file);
    }

}
