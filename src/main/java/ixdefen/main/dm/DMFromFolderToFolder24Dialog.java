/*
 * A modal dialog that collects an input DM folder, a plane rectangular coordinate system number, a
 * 2x2 or 5x5 split choice and an output folder. The caller shows it, then reads isOK and the
 * package-private getters once setVisible returns. Control values persist through DialogInit,
 * keyed by the dialog title. The two-argument constructor loads the default settings, OK writes
 * them back, and two buttons save or load a chosen settings file. appMediator is set only by the
 * two-argument constructor, and the folder choosers, warnings and file-based settings all use it.
 */
package ixdefen.main.dm;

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
import javax.swing.JComboBox;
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
import ixdefen.util.Reportable;

/**
 * isOK stays false unless OK passes checkValid, so callers can treat any other way of closing the
 * dialog as a cancel.
 */
public class DMFromFolderToFolder24Dialog extends JDialog {
    private static final long serialVersionUID = 1L;

    /**
     * Supplies the parent frame for the folder choosers, the report used when reading or writing a
     * chosen settings file, and the warning dialog.
     */
    private AppMediator appMediator;
    /**
     * Set true only in processButtonOk after validation and saving; cancel and initialize set it
     * false, and closing the window leaves it as initialize left it.
     */
    private boolean isOK;

    /**
     * The selected index maps to the system number through getCoordSystemNumber, so index 0 is
     * system 1.
     */
    private final JComboBox jComboBoxCoordSystemNumber = new JComboBox(); // 平面直角座標系番号
    private final JTextField jTextFieldOpenDm = new JTextField();
    private final JTextField jTextFieldSaveDm = new JTextField();
    /**
     * Makes the two split choices exclusive; the 2x2 choice is preselected, but settings loaded by
     * updateIni may replace that selection.
     */
    private final ButtonGroup buttonGroupProcess = new ButtonGroup();
    private final JRadioButton jRadioButtonProcessTo002500Four = new JRadioButton("2500を4分割(2x2)");
    private final JRadioButton jRadioButtonProcessTo000500 = new JRadioButton("2500を25分割(5x5)");

    /**
     * Builds the layout only; the title, mediator, combo items and stored values are applied by
     * the two-argument constructor.
     */
    public DMFromFolderToFolder24Dialog() {

        final JPanel contentPanel = new JPanel();
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        // Six rows: input folder, spacer, coordinate system, split choice, spacer, output folder.
        contentPanel.setLayout(new GridLayout(6, 1, 0, 0));

        JPanel panel_4;
        panel_4 = new JPanel();
        panel_4.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        contentPanel.add(panel_4);
        panel_4.setLayout(new BorderLayout(0, 0));

        jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
        panel_4.add(jTextFieldOpenDm, BorderLayout.CENTER);
        jTextFieldOpenDm.setColumns(10);

        final JButton jButtonSelectOpenDm = new JButton("選択");
        jButtonSelectOpenDm.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The chosen folder is written straight into the text field, so the field is the
                // single source read by getOpenDm.
                DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
            }
        });
        panel_4.add(jButtonSelectOpenDm, BorderLayout.EAST);

        // Empty label fills a grid row as vertical spacing.
        final JLabel label_1 = new JLabel("");
        contentPanel.add(label_1);

        JPanel panel_2;
        panel_2 = new JPanel();
        panel_2.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        contentPanel.add(panel_2);
        panel_2.setLayout(new BorderLayout());

        panel_2.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);

        JPanel panel_3;
        panel_3 = new JPanel();
        panel_3.setBorder(new TitledBorder(null, "分割", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        contentPanel.add(panel_3);
        // Zero rows with two columns places the two radio buttons side by side.
        panel_3.setLayout(new GridLayout(0, 2, 0, 0));

        buttonGroupProcess.add(jRadioButtonProcessTo002500Four);
        jRadioButtonProcessTo002500Four.setSelected(true);
        panel_3.add(jRadioButtonProcessTo002500Four);

        buttonGroupProcess.add(jRadioButtonProcessTo000500);
        panel_3.add(jRadioButtonProcessTo000500);

        final JLabel label = new JLabel("");
        contentPanel.add(label);

        JPanel panel_1;
        panel_1 = new JPanel();
        panel_1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        contentPanel.add(panel_1);
        panel_1.setLayout(new BorderLayout(0, 0));

        jTextFieldSaveDm.setHorizontalAlignment(SwingConstants.LEFT);
        jTextFieldSaveDm.setColumns(10);
        panel_1.add(jTextFieldSaveDm, BorderLayout.CENTER);

        final JButton jButtonSelectSaveDm = new JButton("選択");
        jButtonSelectSaveDm.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveDm(false, jTextFieldSaveDm, appMediator.getLandFrame());
            }
        });
        panel_1.add(jButtonSelectSaveDm, BorderLayout.EAST);

        // The button bar sits south of the six-row grid so it is not stretched with the rows.
        final JPanel panelButtons = new JPanel();
        getContentPane().add(panelButtons, BorderLayout.SOUTH);
        panelButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

        final JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processButtonOk();
            }
        });
        panelButtons.add(okButton);

        final JButton cancelButton = new JButton("キャンセル");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processButtonCancel();
            }
        });
        panelButtons.add(cancelButton);

        final JButton jButtonInitSave = new JButton("設定を保存");
        jButtonInitSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processButtonInitSave();
            }
        });
        panelButtons.add(jButtonInitSave);

        final JButton jButtonInitOpen = new JButton("設定を開く");
        jButtonInitOpen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processButtonInitOpen();
            }
        });
        panelButtons.add(jButtonInitOpen);

        final JButton jButtonHelp = new JButton("ヘルプ");
        jButtonHelp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The help topic key is the class name as a literal string.
                DialogHelp.processHelp("DMFromFolderToFolder24Dialog");
            }
        });
        panelButtons.add(jButtonHelp);
    }

    /**
     * Calls this() first so every control exists before it is configured. The title must be set
     * before updateIni because DialogInit is keyed by getTitle(), and the combo must be filled
     * before stored values are applied to it.
     */
    public DMFromFolderToFolder24Dialog(String strText, AppMediator argAppMediator) {
        this();
        setTitle(strText);
        appMediator = argAppMediator;

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setModal(true); // モーダルに設定
        SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
        // Loads the default settings into the controls.
        updateIni(true, null);
    }

    void reportSetting(Reportable reportable) {
    }

    /**
     * Copies control values in one direction: pIsInput true reads settings into the controls,
     * false writes the controls out. A null file uses DialogInit's default store, while a given
     * file is read or written by path with problems sent to the land report. Both directions use
     * the same keys, so a saved file reloads into the same controls, and a new control needs a
     * line here.
     */
    private void updateIni(boolean pIsInput, File file) {
        final DialogInit dialogInit = new DialogInit(getTitle());

        if (pIsInput) {
            // Reading happens before the per-control calls so they see the loaded values.
            if (file == null) {
                dialogInit.readFile();
            } else {
                dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }

        dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", pIsInput);
        dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, pIsInput);

        dialogInit.updateIni(jRadioButtonProcessTo002500Four, "jRadioButtonProcessTo002500Four", pIsInput);
        dialogInit.updateIni(jRadioButtonProcessTo000500, "jRadioButtonProcessTo000500", pIsInput);
        dialogInit.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", pIsInput);

        // Saving happens only after every control has been copied into dialogInit.
        if (pIsInput == false) {
            if (file == null) {
                dialogInit.saveFile();
            } else {
                dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            updateEnabled();
        }
        updateEnabled();

    }

    private void updateEnabled() {
    }

    /**
     * Clears any OK left from the previous display before the dialog is shown again.
     */
    void initialize() {
        isOK = false;
    }

    /**
     * Rejects an empty input or output folder through SwingUtil.checkString, then rejects
     * identical paths. The comparison uses the raw text, so "C:\dm" and "C:\dm\" count as
     * different folders.
     */
    private boolean checkValid() {
        // パラメータチェック
        if (!SwingUtil.checkString(getTitle(), "DMファイル入力フォルダ", jTextFieldOpenDm)) {
            return false;
        }

        if (!SwingUtil.checkString(getTitle(), "DMファイル出力フォルダ", jTextFieldSaveDm)) {
            return false;
        }

        // compareTo returning 0 means the two strings are equal character for character.
        if (jTextFieldOpenDm.getText().compareTo(jTextFieldSaveDm.getText()) == 0) {
            appMediator.showWarningDialog("出力フォルダは入力フォルダとは別にしてください");
            return false;
        }
        return true;
    }

    boolean isOK() {
        return isOK;
    }

    String getOpenDm() {
        return jTextFieldOpenDm.getText();
    }

    int getCoordSystemNumber() {
        // With no selection getSelectedIndex returns -1, so this yields 0.
        return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
    }

    boolean isProcessTo002500Four() {
        return jRadioButtonProcessTo002500Four.isSelected();
    }

    boolean isProcessTo000500() {
        return jRadioButtonProcessTo000500.isSelected();
    }

    String getSaveDm() {
        return jTextFieldSaveDm.getText();
    }

    /**
     * このダイアログを基準画面の中央に、画面内に収まるように配置します
     *
     * @param base  基準画面
     */
    void setLocationToCenter(JFrame base) {
        // Example: base at (100,100) sized 800x600 and dialog 400x300 gives (300,250). That point
        // is then clamped so the dialog's right and bottom edges stay on screen, and the outer max
        // keeps the top-left corner at 0 or more even when the dialog is larger than the screen.
        Dimension dm = getSize();
        Dimension baseSize = base.getSize();
        Dimension sc = getToolkit().getScreenSize();
        Point pt = base.getLocation();
        pt.translate((baseSize.width - dm.width) / 2, (baseSize.height - dm.height) / 2);
        pt.x = Math.max(0, Math.min(pt.x, sc.width - getSize().width));
        pt.y = Math.max(0, Math.min(pt.y, sc.height - getSize().height));
        setLocation(pt.x, pt.y);
    }

    //----------------------------------------------------------------------------------------------------------------

    /**
     * 確定ボタン処理
     */
    private void processButtonOk() {
        // On validation failure the dialog stays open and isOK is unchanged; on success the
        // settings are stored before dispose, so the next dialog starts with these values.
        if (!checkValid()) {
            return;
        }
        updateIni(false, null);
        isOK = true;
        dispose();
    }

    /**
     * キャンセルボタン処理
     */
    private void processButtonCancel() {
        // Cancel does not save settings, so edits made in this session are lost.
        isOK = false;
        dispose();
    }

    /**
     * 設定ファイルへの保存ボタン処理
     */
    private void processButtonInitSave() {
        // A null file means the user cancelled the file choice, and nothing is written.
        final File file = DialogInit.getFileSave(getTitle(), this);
        if (file != null) {
            updateIni(false, file);
        }
    }

    /**
     * 設定ファイルからの読込みボタン処理
     */
    private void processButtonInitOpen() {
        // A null file means the user cancelled, and the controls keep their current values.
        final File file = DialogInit.getFileOpen(getTitle(), this);
        if (file != null) {
            updateIni(true, file);
        }
    }

}
