/*
 * Modal Swing dialog that collects an input folder path, one file extension (.csv, .txt or .dat),
 * one separator (comma, space or tab), one of two processing options and an output folder path.
 * Package-private getters expose each choice, and isOK tells whether OK was accepted. Settings
 * pass through DialogInit in both directions in updateIni: the dialog's last settings are loaded
 * at construction and stored again when OK passes checkValid. The settings buttons load or store
 * the same values in a file the user picks.
 */
package ixdefen.main.csv;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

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

class CSVCsvToCsv5Dialog extends JDialog {
    private static final long serialVersionUID = 1L;
    private AppMediator appMediator;
    /**
     * True only after OK passes checkValid and the settings are stored. Cancel and initialize
     * reset it to false, and the boolean default keeps it false before any button is pressed.
     */
    private boolean isOK;
    private final JTextField jTextFieldOpenCsv = new JTextField();
    private final JTextField jTextFieldSaveCsv = new JTextField();
    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelOpenCsv = new JPanel();
    private final JButton jButtonOpenCsv = new JButton();
    private final BorderLayout bl_jPanelOpenCsv = new BorderLayout();
    private final BorderLayout bl_jPanelSaveCsv = new BorderLayout();
    private final JButton jButtonSaveCsv = new JButton();
    private final JPanel jPanelSaveCsv = new JPanel();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final GridLayout gl_jPanelDelete = new GridLayout();
    private final JPanel jPanelDelete = new JPanel();
    private final JPanel jPanelExtension = new JPanel();
    private final GridLayout gl_jPanelExtension = new GridLayout();
    private final JRadioButton jRadioButtonExtensionCsv = new JRadioButton();
    private final JRadioButton jRadioButtonExtensionTxt = new JRadioButton();
    private final JRadioButton jRadioButtonProcess_row_0_is_serial_number_from_1 = new JRadioButton();
    private final JRadioButton jRadioButtonExtensionDat = new JRadioButton();
    private final JButton jButtonHelp = new JButton("ヘルプ");
    private final JPanel jPanelCenterSouth = new JPanel();
    private final JLabel jLabelSpace0 = new JLabel("");
    private final JPanel jPanelSeparator = new JPanel();
    private final JRadioButton jRadioButtonSeparatorCamma = new JRadioButton();
    private final JRadioButton jRadioButtonSeparatorSpace = new JRadioButton();
    private final JRadioButton jRadioButtonSeparatorTab = new JRadioButton();
    /**
     * The ButtonGroup lets at most one separator be selected, and jbInit preselects comma, so
     * exactly one of the three isSeparator getters is true unless loaded settings clear all three.
     */
    private final ButtonGroup buttonGroupSeparator = new ButtonGroup();
    private final JRadioButton jRadioButtonProcess_row_3_9999_decimal_place_2 = new JRadioButton();
    /**
     * Groups the two processing radio buttons so that choosing one deselects the other.
     */
    private final ButtonGroup buttonGroupProcess = new ButtonGroup();

    /**
     * Builds the components first and then loads saved settings. If jbInit throws, the stack trace
     * is printed and the partly built dialog still goes on to load settings.
     */
    CSVCsvToCsv5Dialog(String title, AppMediator appMediator) {
        setTitle(title);
        this.appMediator = appMediator;
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Loading after jbInit lets the saved values overwrite the defaults set there, such as
        // .csv and comma being preselected.
        updateIni(true, null);
    }

    private void jbInit() throws Exception {
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonOK();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonCancel();
            }
        });
        // Being modal, showing the dialog blocks until processButtonOK or processButtonCancel
        // disposes it, so isOK and the getters can be read right after it returns.
        this.setModal(true);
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
        jPanelCenter.setLayout(new BorderLayout(0, 0));
        gl_jPanelDelete.setRows(2);
        gl_jPanelDelete.setColumns(1);
        jPanelDelete.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "処理", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelDelete.setLayout(gl_jPanelDelete);
        jPanelCenter.add(jPanelDelete, BorderLayout.CENTER);
        // The first processing option is preselected below, so one option is active even without
        // saved settings.
        buttonGroupProcess.add(jRadioButtonProcess_row_0_is_serial_number_from_1);
        jRadioButtonProcess_row_0_is_serial_number_from_1.setText("1列(A列)を 1 からの連番にする");
        jRadioButtonProcess_row_0_is_serial_number_from_1.setSelected(true);
        jPanelDelete.add(jRadioButtonProcess_row_0_is_serial_number_from_1);
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Help is looked up by the simple class name, so renaming the class changes which
                // help entry opens.
                DialogHelp.processHelp(CSVCsvToCsv5Dialog.class.getSimpleName());
            }
        });
        // Extension radios use this local group, which is reachable only through the buttons
        // themselves; the isExtension getters read the buttons directly.
        ButtonGroup buttonGroup = new ButtonGroup();
        JPanel jPanelFile = new JPanel();
        jPanelCenter.add(jPanelFile, BorderLayout.NORTH);
        jPanelFile.setLayout(new GridLayout(4, 0, 0, 0));
        jTextFieldOpenCsv.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelFile.add(jPanelOpenCsv);
        jPanelOpenCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSV形式ファイル（.csv .txt .dat）入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelOpenCsv.setLayout(bl_jPanelOpenCsv);
        jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The chooser is given the input text field and the main frame from appMediator;
                // getOpenCsv later returns whatever text the field then holds.
                DialogOpen.selectOpenAny(
                        false, jTextFieldOpenCsv, appMediator.getLandFrame());
            }
        });
        jButtonOpenCsv.setText("選択...");
        jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
        jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
        jPanelFile.add(jPanelExtension);
        jPanelExtension.setBorder(new TitledBorder(null, "拡張子", TitledBorder.LEADING, TitledBorder.TOP, null,
                null));
        jPanelExtension.setLayout(gl_jPanelExtension);
        gl_jPanelExtension.setColumns(3);
        // Zero rows with three columns lets GridLayout add rows as needed, so the three extension
        // buttons sit on one row.
        gl_jPanelExtension.setRows(0);
        buttonGroup.add(jRadioButtonExtensionCsv);
        jRadioButtonExtensionCsv.setSelected(true);
        jRadioButtonExtensionCsv.setText(".csv");
        jRadioButtonExtensionCsv.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        buttonGroup.add(jRadioButtonExtensionTxt);
        jRadioButtonExtensionTxt.setText(".txt");
        jRadioButtonExtensionTxt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        buttonGroup.add(jRadioButtonExtensionDat);
        jRadioButtonExtensionDat.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jRadioButtonExtensionDat.setText(".dat");
        jPanelExtension.add(jRadioButtonExtensionCsv, null);
        jPanelExtension.add(jRadioButtonExtensionTxt, null);
        jPanelExtension.add(jRadioButtonExtensionDat, null);
        jPanelFile.add(jPanelSeparator);
        jPanelSeparator.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "区切り文字", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        GridLayout gl_jPanelSeparator = new GridLayout();
        gl_jPanelSeparator.setColumns(3);
        gl_jPanelSeparator.setRows(0);
        jPanelSeparator.setLayout(gl_jPanelSeparator);
        buttonGroupSeparator.add(jRadioButtonSeparatorCamma);
        jRadioButtonSeparatorCamma.setText("カンマ");
        jRadioButtonSeparatorCamma.setSelected(true);
        jPanelSeparator.add(jRadioButtonSeparatorCamma);
        buttonGroupSeparator.add(jRadioButtonSeparatorSpace);
        jRadioButtonSeparatorSpace.setText("半角スペース");
        jPanelSeparator.add(jRadioButtonSeparatorSpace);
        buttonGroupSeparator.add(jRadioButtonSeparatorTab);
        jRadioButtonSeparatorTab.setText("タブ");
        jPanelSeparator.add(jRadioButtonSeparatorTab);
        jPanelSouth.add(jButtonHelp);
        buttonGroupProcess.add(jRadioButtonProcess_row_3_9999_decimal_place_2);
        jRadioButtonProcess_row_3_9999_decimal_place_2.setText("4列(D列)が「-9999.」の場合、「-9999.00」に変更する");
        jPanelDelete.add(jRadioButtonProcess_row_3_9999_decimal_place_2);
        jPanelCenter.add(jPanelCenterSouth, BorderLayout.SOUTH);
        // Two rows: the empty label acts as a spacer above the output-folder panel.
        jPanelCenterSouth.setLayout(new GridLayout(2, 0, 0, 0));
        jPanelCenterSouth.add(jLabelSpace0);
        jTextFieldSaveCsv.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonSaveCsv.setText("選択...");
        jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveAny(false, jTextFieldSaveCsv, appMediator.getLandFrame());
            }
        });
        jPanelCenterSouth.add(jPanelSaveCsv);
        jPanelSaveCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSV形式ファイル（.csv .txt .dat）出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelSaveCsv.setLayout(bl_jPanelSaveCsv);
        jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
        jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
    }

    /**
     * One routine serves both directions. With isLoad true it reads the store first and then
     * pushes values into the components. With false it pulls the component values into the store
     * and then writes it. A null inFile uses the store opened from the dialog title, while a file
     * uses its absolute path plus the report from appMediator. Each key string equals the field
     * name, so changing a key stops earlier saved values from loading.
     */
    private void updateIni(boolean isLoad, File inFile) {

        // Constructed with the dialog title, so dialogs with different titles read and write
        // separate default settings.
        DialogInit dialogInit = new DialogInit(this.getTitle());

        if (isLoad) {
            if (inFile == null) {
                dialogInit.readFile();
            } else {
                dialogInit.readFile(inFile.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isLoad);
        dialogInit.updateIni(jRadioButtonExtensionCsv, "jRadioButtonExtensionCsv", isLoad);
        dialogInit.updateIni(jRadioButtonExtensionTxt, "jRadioButtonExtensionTxt", isLoad);
        dialogInit.updateIni(jRadioButtonExtensionDat, "jRadioButtonExtensionDat", isLoad);
        dialogInit.updateIni(jRadioButtonSeparatorCamma, "jRadioButtonSeparatorCamma", isLoad);
        dialogInit.updateIni(jRadioButtonSeparatorSpace, "jRadioButtonSeparatorSpace", isLoad);
        dialogInit.updateIni(jRadioButtonSeparatorTab, "jRadioButtonSeparatorTab", isLoad);
        dialogInit.updateIni(jRadioButtonProcess_row_0_is_serial_number_from_1, "jRadioButtonProcess_row_0_is_serial_number_from_1", isLoad);
        dialogInit.updateIni(jRadioButtonProcess_row_3_9999_decimal_place_2, "jRadioButtonProcess_row_3_9999_decimal_place_2", isLoad);
        dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isLoad);
        // Writing happens only after every component has been copied in, so the file holds the
        // current values.
        if (!isLoad) {
            if (inFile == null) {
                dialogInit.saveFile();
            } else {
                dialogInit.saveFile(inFile.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            // Loaded selections may differ from the previous state, so enablement is recomputed
            // only on the load path.
            updateEnabled();
        }
    }

    private void updateEnabled() {
    }

    /**
     * Resets isOK so that a reused dialog instance does not report an earlier OK.
     */
    void initialize() {
        updateEnabled();
        this.isOK = false;
    }

    boolean isOK() {
        return isOK;
    }

    /**
     * Returns the raw field text, untrimmed; checkValid is what rejects unusable input on OK.
     */
    String getOpenCsv() {
        return jTextFieldOpenCsv.getText();
    }

    /**
     * With .csv preselected and all three extensions in one group, normally exactly one extension
     * getter is true.
     */
    boolean isExtensionCsv() {
        return jRadioButtonExtensionCsv.isSelected();
    }

    boolean isExtensionTxt() {
        return jRadioButtonExtensionTxt.isSelected();
    }

    boolean isExtensionDat() {
        return jRadioButtonExtensionDat.isSelected();
    }

    boolean isSeparatorCamma() {
        return jRadioButtonSeparatorCamma.isSelected();
    }

    boolean isSeparatorSpace() {
        return jRadioButtonSeparatorSpace.isSelected();
    }

    boolean isSeparatorTab() {
        return jRadioButtonSeparatorTab.isSelected();
    }

    boolean isProcess_row_0_is_serial_number_from_1() {
        return jRadioButtonProcess_row_0_is_serial_number_from_1.isSelected();
    }

    boolean isProcess_row_3_9999_decimal_place_2() {
        return jRadioButtonProcess_row_3_9999_decimal_place_2.isSelected();
    }

    String getSaveCsv() {
        return jTextFieldSaveCsv.getText();
    }

    /**
     * 入力チェック
     *
     * @return true / false
     */
    private boolean checkValid() {

        // Each check receives the dialog title, a field label and the field; the first failure
        // stops validation, so only one problem is reported per OK press.
        if (!SwingUtil.checkString(this.getTitle(), "入力フォルダ", jTextFieldOpenCsv)) {
            return false;
        }
        if (!SwingUtil.checkString(this.getTitle(), "出力フォルダ", jTextFieldSaveCsv)) {
            return false;
        }
        // Exact, case-sensitive string comparison: "C:\data" against "C:\data" is rejected, but
        // "C:\data" against "C:\data\" or "c:\data" passes.
        if (jTextFieldOpenCsv.getText().compareTo(jTextFieldSaveCsv.getText()) == 0) {
            appMediator.showWarningDialog("入力フォルダと出力フォルダが同じです");
            return false;
        }
        return true;
    }

    /**
     * Centers the dialog over the parent and then clamps it onto the screen. It relies on getSize,
     * so it should run after the dialog has been sized. Example: a parent at (100,100) sized
     * 800x600 with a 400x300 dialog gives (100+200, 100+150) = (300,250). A parent at x=-300 gives
     * -100, which is clamped to 0.
     */
    void setLocationToCenter(JFrame parentFrame) {
        Dimension csvToCsv3Dimension = getSize();
        Dimension parentDimension = parentFrame.getSize();
        Dimension screenDimension = getToolkit().getScreenSize();

        Point location = parentFrame.getLocation();
        location.translate((parentDimension.width - csvToCsv3Dimension.width) / 2,
                (parentDimension.height - csvToCsv3Dimension.height) / 2);
        // Clamps to [0, screen width - dialog width]. On a 1920-wide screen with a 400-wide
        // dialog, x is capped at 1520.
        location.x = Math.max(0, Math.min(location.x, screenDimension.width - this.getSize().width));
        location.y = Math.max(0, Math.min(location.y, screenDimension.height - this.getSize().height));

        this.setLocation(location.x, location.y);
    }

    /********** リスナー **********/

    private void processButtonOK() {
        // On invalid input the dialog stays open, isOK keeps its value and nothing is saved.
        if (!checkValid()) {
            return;
        }

        // Stores the settings to the default location before flagging success, so the next
        // construction restores these choices.
        updateIni(false, null);
        this.isOK = true;
        this.dispose();
    }

    private void processButtonCancel() {
        this.isOK = false;
        this.dispose();
    }

    private void processButtonInitSave() {
        // A null return skips the write, leaving both the file and the dialog state untouched.
        File saveFile = DialogInit.getFileSave(this.getTitle(), this);
        if (saveFile != null) {
            updateIni(false, saveFile);
        }
    }

    private void processButtonInitOpen() {
        File openFile = DialogInit.getFileOpen(this.getTitle(), this);
        if (openFile != null) {
            // Loads from the chosen file into the components; updateIni then recomputes enablement
            // because this is the load path.
            updateIni(true, openFile);
        }
    }
}
