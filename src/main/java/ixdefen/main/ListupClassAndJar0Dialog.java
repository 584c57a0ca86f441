/*
 * Shows a modal dialog for choosing a JAR listing task: list the JARs for a specific class, or
 * list the JARs currently loaded. It also picks an optional CSV output file. The constructor
 * builds the widgets, then fills them from saved settings. The OK, Save and Open buttons move
 * control values to and from a DialogInit settings store through updateIni, with the flag choosing
 * the direction. Once OK or Cancel disposes the dialog, the isOK flag and the getters report the
 * user's choices.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogSave;

/**
 * JAR関連処理選択ダイアログ
 *
 */
class ListupClassAndJar0Dialog extends JDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Menu name and action class name together key the DialogInit settings store; the menu name is
     * also passed when asking for settings files to save or open.
     */
    private String menuName;
    private String classNameAction;
    private AppMediator appMediator;
    /**
     * Set true only by OK, after settings are saved; Cancel and initialize() clear it.
     */
    private boolean isOK;
    private final JTextField jTextFieldOpenAny = new JTextField();
    private final JTextField jTextFieldSaveCsv = new JTextField();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final BorderLayout bl_jPanelSaveCsv = new BorderLayout();
    private final JButton jButtonSaveCsv = new JButton();
    private final JPanel jPanelSaveCsv = new JPanel();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JButton jButtonHelp = new JButton();
    private final ButtonGroup buttonGroupProcess = new ButtonGroup();
    private final JCheckBox jCheckBoxSaveCsv = new JCheckBox("");
    private final JPanel jPanelCenter = new JPanel();
    private final JRadioButton jRadioButtonProcessListupSpecial = new JRadioButton("特定のクラスのJARをリストアップする");
    private final JRadioButton jRadioButtonProcessListupLoadedJar = new JRadioButton("現在、ロードしているJARをリストアップする");
    private final JLabel jLabelSpace0 = new JLabel("");

    ListupClassAndJar0Dialog(String menuName, String classNameAction, File file,
            AppMediator appMediator) {
        super();
        setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;

        try {
            // If building the widgets throws, the trace is printed and construction goes on, so
            // the settings are still loaded into whatever was built.
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after jbInit, so stored settings override the defaults set there (loaded-JAR option
        // and CSV checkbox selected). A null file reads from the default settings location.
        updateIni(true, file);
    }

    private void jbInit() throws Exception {
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processButtonOk();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processButtonCancel();
            }
        });
        // Because the dialog is modal, setVisible(true) blocks until OK or Cancel disposes it.
        this.setModal(true);
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processButtonInitSave();
            }
        });
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processButtonInitOpen();
            }
        });
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        jTextFieldOpenAny.setEnabled(false);
        jTextFieldOpenAny.setEditable(false);
        jTextFieldOpenAny.setHorizontalAlignment(SwingConstants.LEFT);
        this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The help key is this class's simple name as a literal, so renaming the class
                // does not change it.
                DialogHelp.processHelp("ListupClassAndJar0Dialog");
            }
        });
        jButtonHelp.setText("ヘルプ");
        jPanelSouth.add(jButtonHelp);

        this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        // Four grid rows: the two radio buttons, an empty spacer label, and the CSV panel.
        jPanelCenter.setLayout(new GridLayout(4, 0, 0, 0));
        // Both radio buttons share one ButtonGroup, so at most one task is selected at a time.
        buttonGroupProcess.add(jRadioButtonProcessListupSpecial);
        jPanelCenter.add(jRadioButtonProcessListupSpecial);
        buttonGroupProcess.add(jRadioButtonProcessListupLoadedJar);
        jRadioButtonProcessListupLoadedJar.setSelected(true);
        jPanelCenter.add(jRadioButtonProcessListupLoadedJar);

        jPanelCenter.add(jLabelSpace0);

        jTextFieldSaveCsv.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonSaveCsv.setText("選択...");
        jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The chosen path is written into jTextFieldSaveCsv, which getSaveCsv later reads.
                DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0,
                        appMediator.getLandFrame());
            }
        });
        jPanelCenter.add(jPanelSaveCsv);
        jPanelSaveCsv.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,
                new Color(255, 255, 255), new Color(160, 160, 160)), "CSVファイル（出力ファイル）",
                TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0,
                        0)));
        jPanelSaveCsv.setLayout(bl_jPanelSaveCsv);
        jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
        jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);

        jCheckBoxSaveCsv.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Keeps the CSV path field and its Select button enabled only while the checkbox
                // is ticked.
                updateEnabled();
            }
        });
        jCheckBoxSaveCsv.setSelected(true);
        jPanelSaveCsv.add(jCheckBoxSaveCsv, BorderLayout.WEST);
    }

    void updateIni(boolean flagInput, File file) {
        // With flagInput true the file is read first and each control is then passed with its key;
        // with false the controls are passed first and the file is written afterwards. The keys
        // match the field names, so renaming a key orphans previously saved values.
        DialogInit dialogInit = new DialogInit(menuName, classNameAction);
        if (flagInput) {
            if (file == null) {
                dialogInit.readFile();
            } else {
                dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        dialogInit.updateIni(jRadioButtonProcessListupSpecial,
                "jRadioButtonProcessListupSpecial", flagInput);
        dialogInit.updateIni(jRadioButtonProcessListupLoadedJar,
                "jRadioButtonProcessListupLoadedJar", flagInput);
        dialogInit.updateIni(jCheckBoxSaveCsv, "jCheckBoxSaveCsv", flagInput);
        dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", flagInput);
        if (!flagInput) {
            if (file == null) {
                dialogInit.saveFile();
            } else {
                dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            // Setting the checkbox state from code does not fire its ActionListener, so the
            // enabled state is refreshed by hand after loading.
            updateEnabled();
        }
    }

    private void updateEnabled() {
        boolean enabled = jCheckBoxSaveCsv.isSelected();
        jTextFieldSaveCsv.setEnabled(enabled);
        jButtonSaveCsv.setEnabled(enabled);
    }

    /**
     * Resets the result and the field enablement, so one instance can be shown again.
     */
    void initialize() {
        updateEnabled();
        isOK = false;
    }

    boolean isOK() {
        return isOK;
    }

    boolean isProcessListupSpecial() {
        return jRadioButtonProcessListupSpecial.isSelected();
    }

    boolean isProcessListupLoadedJar() {
        return jRadioButtonProcessListupLoadedJar.isSelected();
    }

    /**
     * Returns null when the checkbox is cleared; otherwise returns the field text as typed, which
     * may be empty.
     */
    String getSaveCsv() {
        if (jCheckBoxSaveCsv.isSelected()) {
            return jTextFieldSaveCsv.getText();
        } else {
            return null;
        }
    }

    private boolean checkValid() {
        return true;
    }

    /**
     * Centres the dialog over the frame, then clamps it so its top-left stays on screen. Example:
     * frame at (100,50) sized 800x600 with a 400x300 dialog gives (100+200, 50+150) = (300,200).
     * On a 1920x1080 screen, a frame at x=1700 would give 1900, which is clamped to 1920-400 =
     * 1520.
     */
    void setLocationToCenter(JFrame frame) {
        // Uses the dialog's current size, so it should run after the dialog has been sized (for
        // example by pack); a zero size centres only its corner.
        Dimension dimDialog = getSize();
        Dimension dimFrame = frame.getSize();
        Dimension dimScreen = getToolkit().getScreenSize();
        Point outpos = frame.getLocation();
        // 中央配置
        outpos.translate((dimFrame.width - dimDialog.width) / 2,
                (dimFrame.height - dimDialog.height) / 2);
        outpos.x = Math.max(0, Math.min(outpos.x, dimScreen.width - this.getSize().width));
        outpos.y = Math.max(0, Math.min(outpos.y, dimScreen.height - this.getSize().height));
        this.setLocation(outpos.x, outpos.y);
    }

    private void processButtonOk() {
        // When checkValid returns false the dialog stays open and no settings are written.
        if (!checkValid()) {
            return;
        }
        // Persists the current choices to the default settings location, so the next dialog built
        // with a null file starts from them.
        updateIni(false, null);
        isOK = true;
        this.dispose();
    }

    private void processButtonCancel() {
        // Cancel writes no settings, so edits made in this session are not kept for the next
        // opening.
        isOK = false;
        this.dispose();
    }

    private void processButtonInitSave() {
        File file = DialogInit.getFileSave(menuName, this);
        // A null file means the chooser was dismissed, so nothing is saved.
        if (file != null) {
            updateIni(false, file);
        }
    }

    private void processButtonInitOpen() {
        File file = DialogInit.getFileOpen(menuName, this);
        if (file != null) {
            // Loading goes through updateIni(true, ...), so the enabled state is refreshed for the
            // newly loaded checkbox value.
            updateIni(true, file);
        }
    }
}
