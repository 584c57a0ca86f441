/*
 * Builds the Swing options panel for loading a TIN: one processing radio button, ten mutually
 * exclusive Z-offset radio buttons from 0.0 down to -5.0 metres, and buttons to save settings,
 * open settings and show help. The constructor builds the components in jbInit and then calls
 * updateIni(true, filePath), so stored settings replace the built-in defaults; the buttons must
 * exist before that call. updateIni is the one path for both directions, chosen by isOpen: true
 * reads settings and pushes them into the controls, false passes the controls and then writes them
 * out. getOffsetMeter turns the selected offset button into metres for the caller.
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
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.ErrorLog;

/***
 * TINを読み込むパネル
 *
 */
public class TINOpenDxf1Panel extends JPanel {
    private static final long serialVersionUID = 1L;
    /**
     * title and classNameAction are passed to every DialogInit created in updateIni, and title
     * also goes to the save/open file dialogs.
     */
    private String title;
    private String classNameAction;
    /**
     * The chooser belongs to the caller; it is handed to DialogInit in every updateIni call.
     */
    private JFileChooser jFileChooser;
    /**
     * Used only for its land report when settings are read from or written to an explicit file
     * path.
     */
    private AppMediator appMediator;
    /**
     * Holds the two-row option grid in the centre and the button row in the south.
     */
    private final JPanel jPanelMain = new JPanel();
    private final JRadioButton jRadioButtonDisplyLayerColor = new JRadioButton("レイヤの色で3DFACEをTIN表示する");
    private final ButtonGroup buttonGroupProcess = new ButtonGroup();
    private final JButton jButtonHelp = new JButton("ヘルプ");
    /**
     * The digits in each offset field name give the offset magnitude in thousandths of a metre,
     * matching the label, e.g. 000050 is "-0.05".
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
     * Keeps at most one offset button selected at a time, which getOffsetMeter relies on.
     */
    private final ButtonGroup buttonGroupOffset = new ButtonGroup();

    public TINOpenDxf1Panel(String title, String classNameAction, File filePath, JFileChooser jFileChooser,
            AppMediator appMediator) {
        super();
        this.title = title;
        this.classNameAction = classNameAction;
        this.jFileChooser = jFileChooser;
        this.appMediator = appMediator;
        // If jbInit throws, the stack trace is printed and construction continues, so updateIni
        // still runs on whatever was built.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // iniファイルから読み込む
        updateIni(true, filePath);
    }

    /*** コンポーネント初期化 */
    private void jbInit() throws Exception {
        this.setBorder(BorderFactory.createEtchedBorder());
        this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

        jPanelMain.setBorder(BorderFactory.createEtchedBorder());
        this.add(jPanelMain);
        jPanelMain.setLayout(new BorderLayout(0, 0));

        JPanel jPanelCenter = new JPanel();
        jPanelMain.add(jPanelCenter, BorderLayout.CENTER);
        // Two rows: the processing choice on top, the offset choices below.
        jPanelCenter.setLayout(new GridLayout(2, 0, 0, 0));

        // 処理選択
        JPanel jPanelProcess = new JPanel();
        jPanelProcess.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelProcess);
        jPanelProcess.setLayout(new GridLayout(1, 0, 0, 0));

        // RadioButton : 処理選択 : 3DFACE をTIN表示
        buttonGroupProcess.add(jRadioButtonDisplyLayerColor);
        jPanelProcess.add(jRadioButtonDisplyLayerColor);
        jRadioButtonDisplyLayerColor.setSelected(true);

        // オフセット ///////////////////////////
        JPanel jPanelOffset = new JPanel();
        jPanelOffset.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                "オフセット（TINの表示位置を下げる、単位はメートル、デフォルトは-0.1）", TitledBorder.LEADING,
                TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelOffset);

        // Zero rows and ten columns puts all ten offset buttons on a single row.
        jPanelOffset.setLayout(new GridLayout(0, 10, 0, 0));

        buttonGroupOffset.add(jRadioButtonOffsetMinus000000); // -0
        jPanelOffset.add(jRadioButtonOffsetMinus000000);
        buttonGroupOffset.add(jRadioButtonOffsetMinus000010); // -0.01

        jPanelOffset.add(jRadioButtonOffsetMinus000010);
        buttonGroupOffset.add(jRadioButtonOffsetMinus000020); // -0.02
        jPanelOffset.add(jRadioButtonOffsetMinus000020);
        buttonGroupOffset.add(jRadioButtonOffsetMinus000050); // -0.05
        jPanelOffset.add(jRadioButtonOffsetMinus000050);
        buttonGroupOffset.add(jRadioButtonOffsetMinus000100); // -0.1
        // -0.1 is the default, matching the border title; settings loaded by updateIni can replace
        // it.
        jRadioButtonOffsetMinus000100.setSelected(true);
        jPanelOffset.add(jRadioButtonOffsetMinus000100);
        buttonGroupOffset.add(jRadioButtonOffsetMinus000200); // -0.2
        jPanelOffset.add(jRadioButtonOffsetMinus000200);
        buttonGroupOffset.add(jRadioButtonOffsetMinus000500); // -0.5
        jPanelOffset.add(jRadioButtonOffsetMinus000500);
        buttonGroupOffset.add(jRadioButtonOffsetMinus001000); // -1
        jPanelOffset.add(jRadioButtonOffsetMinus001000);
        buttonGroupOffset.add(jRadioButtonOffsetMinus002000); // -2
        jPanelOffset.add(jRadioButtonOffsetMinus002000);
        buttonGroupOffset.add(jRadioButtonOffsetMinus005000); // -5
        jPanelOffset.add(jRadioButtonOffsetMinus005000);
        ///////////////////////////////////////

        // パネル　:　南
        JPanel jPanelSouth = new JPanel();
        jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);

        // ini ファイル保存ボタン
        JButton jButtonInitSave = new JButton();
        jButtonInitSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processInitSave();
            }
        });
        jButtonInitSave.setText("設定を保存");
        jPanelSouth.add(jButtonInitSave);
        // ini ファイルオープンボタン
        JButton jButtonInitOpen = new JButton();
        jButtonInitOpen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processInitOpen();
            }
        });
        jButtonInitOpen.setText("設定を開く");
        jPanelSouth.add(jButtonInitOpen);

        // ヘルプボタン
        jPanelSouth.add(jButtonHelp);
        jButtonHelp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionevent) {
                // The help topic key is this class's name as a literal string.
                DialogHelp.processHelp("TINOpenDxf1Panel");
            }
        });
    }

    /**
     * The string passed with each control is its key in the settings, so it must stay identical
     * between saving and loading for a stored selection to find its button again. For example,
     * opening from a chosen path calls readFile(path, landReport) and then updates every control
     * with isOpen true.
     */
    public void updateIni(boolean isOpen, File filePath) {
        DialogInit dialogInit = new DialogInit(title, classNameAction);
        // Reading comes first so that the values exist before the controls are updated from them.
        if (isOpen) {
            // iniファイルからオープン
            if (filePath == null) {
                dialogInit.readFile();
            } else {
                dialogInit.readFile(filePath.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        // FileDialog
        dialogInit.updateIniForOpen(jFileChooser, isOpen);

        // 処理選択
        dialogInit.updateIni(jRadioButtonDisplyLayerColor, "jRadioButtonDisplyLayerColor", isOpen);

        // オフセット
        dialogInit.updateIni(jRadioButtonOffsetMinus000000, "jRadioButtonOffsetMinus000000", isOpen);
        dialogInit.updateIni(jRadioButtonOffsetMinus000010, "jRadioButtonOffsetMinus000010", isOpen);
        dialogInit.updateIni(jRadioButtonOffsetMinus000020, "jRadioButtonOffsetMinus000020", isOpen);
        dialogInit.updateIni(jRadioButtonOffsetMinus000050, "jRadioButtonOffsetMinus000050", isOpen);
        dialogInit.updateIni(jRadioButtonOffsetMinus000100, "jRadioButtonOffsetMinus000100", isOpen);
        dialogInit.updateIni(jRadioButtonOffsetMinus000200, "jRadioButtonOffsetMinus000200", isOpen);
        dialogInit.updateIni(jRadioButtonOffsetMinus000500, "jRadioButtonOffsetMinus000500", isOpen);
        dialogInit.updateIni(jRadioButtonOffsetMinus001000, "jRadioButtonOffsetMinus001000", isOpen);
        dialogInit.updateIni(jRadioButtonOffsetMinus002000, "jRadioButtonOffsetMinus002000", isOpen);
        dialogInit.updateIni(jRadioButtonOffsetMinus005000, "jRadioButtonOffsetMinus005000", isOpen);

        // Writing comes only after every control has been passed in; after a load, updateEnabled
        // runs instead.
        if (!isOpen) {
            // iniファイルにセーブ
            if (filePath == null) {
                dialogInit.saveFile();
            } else {
                dialogInit.saveFile(filePath.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            updateEnabled();
        }
    }

    /**
     * Empty; called at the end of a load.
     */
    void updateEnabled() {
    }

    public void initialize() {
    }

    /**
     * initialize does nothing and this always reports valid, so no option combination is rejected.
     */
    public boolean checkValid() {
        return true;
    }

    /***
     * Z のオフセット
     */
    double getOffsetMeter() {
        // Buttons are tested from 0.0 downwards and the first selected one wins; for example,
        // selecting "-0.5" returns -0.50. If none is selected, an error is logged and 0 is
        // returned, the same value as the 0.0 button.
        if (jRadioButtonOffsetMinus000000.isSelected())
            return 0.0;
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
        ErrorLog.println("TINOpenDxf1Panel::getOffsetMeter unknown");
        return 0;
    }

    /*** ini ファイル保存 */
    private void processInitSave() {
        // A null file from the save dialog skips saving entirely.
        File filePath = DialogInit.getFileSave(title, this);
        if (filePath != null) {
            updateIni(false, filePath);
        }
    }

    /*** ini ファイルオープン */
    private void processInitOpen() {
        // A null file from the open dialog leaves the current selections unchanged.
        File filePath = DialogInit.getFileOpen(title, this);
        if (filePath != null) {
            updateIni(true, filePath);
        }
    }
}
