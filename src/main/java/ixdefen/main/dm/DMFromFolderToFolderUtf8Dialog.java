/*
 * Modal Swing dialog that collects a DM input folder, a separate DM output folder and a choice
 * between UTF-8 and ShiftJIS, then hands these values back through package-private getters. The
 * two-argument constructor builds the layout, binds the mediator and loads the saved settings into
 * the controls. OK validates the two folder fields, saves the settings to the default store, marks
 * the result accepted and disposes the dialog. After the modal dialog closes, isOK tells whether
 * OK passed validation, and the getters read the current control values. The settings buttons save
 * the same four control values to, or load them from, a file the user picks.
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
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.file.dm.DMWriterOption;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

public class DMFromFolderToFolderUtf8Dialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Supplies the owner frame for the folder pickers, the report object for settings-file reads
     * and writes, and warning dialogs; only the two-argument constructor sets it, so the buttons
     * that use it depend on that constructor.
     */
    private AppMediator appMediator;

    /**
     * Result flag for the caller; it becomes true only in processButtonOk after validation passes
     * and settings are saved, and false on Cancel or initialize. Closing by the window frame
     * leaves it unchanged.
     */
    private boolean isOK;

    private JTextField jTextFieldOpenDm;
    private JTextField jTextFieldSaveDm;
    private JRadioButton jRadioButtonProcessToUTF8;
    private JRadioButton jRadioButtonProcessToShiftJIS;

    /**
     * Makes the two encoding buttons mutually exclusive, so isProcessToUTF8 and
     * isProcessToShiftJIS are never both true.
     */
    private final ButtonGroup buttonGroupProcess = new ButtonGroup();

    /**
     * Create the dialog.
     */
    public DMFromFolderToFolderUtf8Dialog( ) {
        {
            // Builds the full layout but sets no title or mediator; the picker listeners read
            // appMediator only when clicked, so it must be assigned before the dialog is shown.
            JPanel contentPanel = new JPanel();
            getContentPane().add(contentPanel, BorderLayout.CENTER);
            contentPanel.setLayout(new BorderLayout(0, 0));
            {
                JPanel jPanelDm = new JPanel();
                jPanelDm.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DM\u30D5\u30A1\u30A4\u30EB\u5165\u529B\u30D5\u30A9\u30EB\u30C0", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
                contentPanel.add(jPanelDm, BorderLayout.NORTH);
                jPanelDm.setLayout(new BorderLayout(0, 0));
                {
                    jTextFieldOpenDm = new JTextField();
                    jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
                    jPanelDm.add(jTextFieldOpenDm, BorderLayout.CENTER);
                    jTextFieldOpenDm.setColumns(10);
                }
                {
                    JButton jButtonDm = new JButton("\u9078\u629E");
                    jButtonDm.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // The text field itself is passed to the shared picker, and the owner
                            // frame is fetched from the mediator at click time rather than at
                            // construction.
                            DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
                        }
                    });
                    jPanelDm.add(jButtonDm, BorderLayout.EAST);
                }
            }
            {
                JPanel jPanel = new JPanel();
                contentPanel.add(jPanel, BorderLayout.CENTER);
                jPanel.setLayout(new GridLayout(0, 1, 0, 0));
                {
                    JPanel jPanelChangeVersion = new JPanel();
                    jPanelChangeVersion.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "\u30D0\u30FC\u30B8\u30E7\u30F3 2 \u306B\u3059\u308B", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
                    jPanel.add(jPanelChangeVersion);
                    jPanelChangeVersion.setLayout(new GridLayout(2, 0, 0, 0));
                    {
                        {
                            jRadioButtonProcessToUTF8 = new JRadioButton("\u6587\u5B57\u30B3\u30FC\u30C9\u306F UTF-8");
                            jRadioButtonProcessToUTF8.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    updateEnabled();
                                }
                            });
                            jPanelChangeVersion.add(jRadioButtonProcessToUTF8);
                            buttonGroupProcess.add(jRadioButtonProcessToUTF8);
                            // UTF-8 is selected before settings are loaded; updateIni may replace
                            // this with a saved selection.
                            jRadioButtonProcessToUTF8.setSelected(true);
                        }
                        {
                            jRadioButtonProcessToShiftJIS = new JRadioButton("\u6587\u5B57\u30B3\u30FC\u30C9\u306F ShiftJIS");
                            jPanelChangeVersion.add(jRadioButtonProcessToShiftJIS);
                            jRadioButtonProcessToShiftJIS.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    updateEnabled();
                                }
                            });
                            buttonGroupProcess.add(jRadioButtonProcessToShiftJIS);
                        }
                    }
                }
            }
            {
                JPanel jPanelSaveDm = new JPanel();
                jPanelSaveDm.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DM\u30D5\u30A1\u30A4\u30EB\u51FA\u529B\u30D5\u30A9\u30EB\u30C0", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
                contentPanel.add(jPanelSaveDm, BorderLayout.SOUTH);
                jPanelSaveDm.setLayout(new BorderLayout(0, 0));
                {
                    jTextFieldSaveDm = new JTextField();
                    jTextFieldSaveDm.setHorizontalAlignment(SwingConstants.LEFT);
                    jTextFieldSaveDm.setColumns(10);
                    jPanelSaveDm.add(jTextFieldSaveDm, BorderLayout.CENTER);
                }
                {
                    JButton jButtonSaveDm = new JButton("\u9078\u629E");
                    jButtonSaveDm.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // Mirrors the input picker, passing the output field and the
                            // mediator's frame at click time.
                            DialogSave.selectSaveDm(false, jTextFieldSaveDm, appMediator.getLandFrame());
                        }
                    });
                    jPanelSaveDm.add(jButtonSaveDm, BorderLayout.EAST);
                }
            }
        }
        {
            JPanel buttonPane = new JPanel();
            getContentPane().add(buttonPane, BorderLayout.SOUTH);
            buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
            {
                JButton okButton = new JButton("OK");
                okButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        processButtonOk();
                    }
                });
                buttonPane.add(okButton);
            }
            {
                JButton cancelButton = new JButton("\u30AD\u30E3\u30F3\u30BB\u30EB");
                cancelButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        processButtonCancel();
                    }
                });
                buttonPane.add(cancelButton);
            }
            {
                JButton jButtonInitSave = new JButton("\u8A2D\u5B9A\u3092\u4FDD\u5B58");
                jButtonInitSave.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        processButtonInitSave();
                    }
                });
                buttonPane.add(jButtonInitSave);
            }
            {
                JButton jButtonInitOpen = new JButton("\u8A2D\u5B9A\u3092\u958B\u304F");
                jButtonInitOpen.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        processButtonInitOpen();
                    }
                });
                buttonPane.add(jButtonInitOpen);
            }
            {
                JButton jButtonHelp = new JButton("\u30D8\u30EB\u30D7");
                jButtonHelp.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent arg0) {
                        // The help key is this fixed class-name string, so it does not change with
                        // the dialog title.
                        DialogHelp.processHelp("DMFromFolderToFolderUtf8Dialog");
                    }
                });
                buttonPane.add(jButtonHelp);
            }
        }
    }

    /**
     * Create the dialog.
     */
    public DMFromFolderToFolderUtf8Dialog(String title, AppMediator appMediator) {
        // Builds the controls first, because updateIni below reads and writes them.
        this();
        // The title must be set before updateIni, because DialogInit is constructed from
        // getTitle() and that title selects which stored settings are used.
        setTitle(title);
        this.appMediator = appMediator;
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setModal(true);

        // Loads the default settings store into the controls; the null file selects the default
        // store rather than a user-chosen file.
        updateIni(true, null);
    }

    /**
     * Moves settings between the four controls and a DialogInit built from the title. With ini
     * true it reads first (the default store when fileIni is null, otherwise the given file) and
     * then passes each control and key through; with ini false it passes them through first and
     * saves afterwards. One key list serves both directions, so a new control needs one new line
     * here for both load and save.
     */
    private void updateIni(boolean ini, File fileIni) {
        DialogInit dialogInit = new DialogInit(getTitle());
        if (ini) {
            if (fileIni == null) {
                dialogInit.readFile();
            }
            else {
                // The explicit-file branches are the only ones in this method that use
                // appMediator.
                dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", ini);
        dialogInit.updateIni(jRadioButtonProcessToUTF8, "jRadioButtonProcessToUTF8", ini);
        dialogInit.updateIni(jRadioButtonProcessToShiftJIS, "jRadioButtonProcessToShiftJIS", ini);
        dialogInit.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", ini);
        if (!ini) {
            if (fileIni == null) {
                dialogInit.saveFile();
            }
            else {
                dialogInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        else {
            // Runs only after loading, since only loading changes the control values.
            updateEnabled();
        }
    }

    private void updateEnabled() {
    }

    /**
     * 対話結果の初期化
     */
    void initialize() {
        // Clears the result so a reused instance closed from the window frame does not report an
        // earlier OK.
        isOK = false;
    }

    private boolean checkValid() {
        // Each check returns false at once, so only the first problem found is reported;
        // SwingUtil.checkString receives the title, a field label and the field.
        if (!SwingUtil.checkString(getTitle(), "DMファイル入力フォルダ", jTextFieldOpenDm)) return false;
        if (!SwingUtil.checkString(getTitle(), "DMファイル出力フォルダ", jTextFieldSaveDm)) return false;
        // compareTo returns 0 only for identical text, so the folders are rejected only when both
        // fields hold exactly the same string.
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

    boolean isProcessToUTF8() {
        return jRadioButtonProcessToUTF8.isSelected();
    }

    boolean isProcessToShiftJIS() {
        return jRadioButtonProcessToShiftJIS.isSelected();
    }

    /**
     * Creates a new DMWriterOption on every call with its no-argument constructor, reading none of
     * this dialog's controls.
     */
    DMWriterOption getDmWriterOption() {
        return new DMWriterOption();
    }

    String getSaveDm() {
        return jTextFieldSaveDm.getText();
    }

    /**
     * 中央に配置
     */
    void setLocationToCenter(JFrame frame) {
        // Centers the dialog over the frame, then clamps to the screen. Example: frame at (100,50)
        // sized 800x600, dialog 400x300, gives a shift of (200,150) and a location of (300,200).
        Dimension size = getSize();
        Dimension sizeBase = frame.getSize();
        Dimension sizeScreen = getToolkit().getScreenSize();
        Point location = frame.getLocation();
        location.translate((sizeBase.width - size.width) / 2, (sizeBase.height - size.height) / 2);
        // Clamps each axis to [0, screen size minus dialog size]; with a 1920-wide screen and a
        // 400-wide dialog, x=2000 becomes 1520. If the dialog is wider than the screen, the upper
        // bound is negative and max sets x to 0.
        location.x = Math.max(0, Math.min(location.x, sizeScreen.width - getSize().width));
        location.y = Math.max(0, Math.min(location.y, sizeScreen.height - getSize().height));
        setLocation(location.x, location.y);
    }

    private void processButtonOk() {
        if (!checkValid()) return;
        // Settings are saved only after validation succeeds, so rejected input is not written to
        // the default store.
        updateIni(false, null);
        isOK = true;
        // dispose ends the modal wait, and the caller then reads isOK and the getters from this
        // instance.
        dispose();
    }

    private void processButtonCancel() {
        // Cancel writes no settings, so the default store keeps whatever it last held.
        isOK = false;
        dispose();
    }

    private void processButtonInitSave() {
        // A null result skips the save, leaving all stores unchanged.
        File fileIni = DialogInit.getFileSave(getTitle(), this);
        if (fileIni != null) {
            updateIni(false, fileIni);
        }
    }

    private void processButtonInitOpen() {
        // Loading overwrites the current control values from the chosen file; a null result leaves
        // the controls untouched.
        File fileIni = DialogInit.getFileOpen(getTitle(), this);
        if (fileIni != null) {
            updateIni(true, fileIni);
        }
    }
}
