/*
 * A modal Swing dialog that collects the settings for a copy job: a source folder, a destination
 * folder, a denominator (one of the fixed fractions 1/2 to 1/50, or a typed whole number) and one
 * of two copy methods. The constructor builds the components in jbInit and then loads saved values
 * through updateIni, which uses DialogInit both to read settings into the components and to write
 * them out. OK checks both folders, stores the current settings, sets isOK and disposes the
 * dialog; the caller then reads isOK and the getters. updateEnabled keeps the typed-denominator
 * field editable only while its radio button is selected.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * Each component is a final field so that jbInit, updateIni and the getters all work on the same
 * instances; the caller reads the choices back only through the package-level getters.
 */
class CopyFileThinOut0Dialog extends JDialog {
    private static final long serialVersionUID = 1L;

    /**
     * Passed to DialogInit as the settings name, used as the title for SwingUtil.checkString
     * warnings, and passed to the settings file choosers.
     */
    private String menuName;
    private String classNameAction;
    private AppMediator appMediator;
    /**
     * Starts false and becomes true only in processButtonOk after checkValid passes; Cancel and
     * initialize set it back to false.
     */
    private boolean isOK;
    private final JTextField jTextFieldOpenAny = new JTextField();
    private final JTextField jTextFieldSaveAny = new JTextField();
    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelOpenAny = new JPanel();
    private final JButton jButtonOpenAny = new JButton();
    private final BorderLayout bl_jPanelOpenAny = new BorderLayout();
    private final BorderLayout bl_jPanelSaveAny = new BorderLayout();
    private final JButton jButtonSaveAny = new JButton();
    private final JPanel jPanelSaveAny = new JPanel();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JButton jButtonHelp = new JButton();
    /**
     * The eight process radio buttons share buttonGroupProcess, so selecting one clears the
     * others, and getDenominator tests them in a fixed order.
     */
    private final JRadioButton jRadioButtonProcess00002 = new JRadioButton(
            "1/2");
    private final ButtonGroup buttonGroupProcess = new ButtonGroup();
    private final JPanel jPanelCenterCenter = new JPanel();
    private final JPanel jPanelCommand = new JPanel();
    private final JRadioButton jRadioButtonCommandDos = new JRadioButton(
            "DOS\u306eCOPY\u30b3\u30de\u30f3\u30c9");
    private final JRadioButton jRadioButtonCommandStream = new JRadioButton(
            "\u30d5\u30a1\u30a4\u30eb\u3092\u30ea\u30fc\u30c9\u3057\u3001\u4fdd\u5b58\u3059\u308b");
    private final ButtonGroup buttonGroupCommand = new ButtonGroup();
    private final JPanel jPanelCenterNorth = new JPanel();
    private final JPanel jPanelCenterSouth = new JPanel();
    private final JLabel jLabelSpace1 = new JLabel("");
    private final JRadioButton jRadioButtonProcess00003 = new JRadioButton(
            "1/3");
    private final JRadioButton jRadioButtonProcess00005 = new JRadioButton(
            "1/5");
    private final JRadioButton jRadioButtonProcess00010 = new JRadioButton(
            "1/10");
    private final JRadioButton jRadioButtonProcess00020 = new JRadioButton(
            "1/20");
    private final JRadioButton jRadioButtonProcess00050 = new JRadioButton(
            "1/50");
    private final JRadioButton jRadioButtonProcess00030 = new JRadioButton(
            "1/30");
    private final JRadioButton jRadioButtonProcessAny = new JRadioButton(
            "\u6307\u5b9a");
    /**
     * getDenominator reads this text only while jRadioButtonProcessAny is selected; updateEnabled
     * disables it otherwise.
     */
    private final JTextField jTextFieldProcessAny = new JTextField();

    /**
     * Builds the components first and then loads stored settings, either from fileInitInput or
     * from DialogInit's default location when it is null.
     */
    CopyFileThinOut0Dialog(String menuName, String classNameAction,
            File fileInitInput, AppMediator appMediator) {
        this.jTextFieldProcessAny.setHorizontalAlignment(SwingConstants.RIGHT);
        // The default text of 100 is set before updateIni runs, so any value loaded for this field
        // is applied after it.
        this.jTextFieldProcessAny.setText("100");
        this.jTextFieldProcessAny.setColumns(10);
        setTitle(menuName
                + " --- \u300c\u30d0\u30c3\u30c1\u51e6\u7406(\u8907\u6570\u30e1\u30cb\u30e5\u30fc\u6307\u5b9a)\u300d\u5bfe\u5fdc");
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;
        // If jbInit throws, the stack trace is printed and construction continues, so the dialog
        // can come up only partly built.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This must follow jbInit, because it writes loaded values into the built components and
        // then calls updateEnabled on them.
        updateIni(true, fileInitInput);
    }

    /**
     * Sets up button handlers and the layout: folder panels to the north and south of the center,
     * process and method panels in the middle, and action buttons along the bottom.
     */
    private void jbInit() throws Exception {
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CopyFileThinOut0Dialog.this.processButtonOk();
            }
        });

        jButtonCancel.setText("\u30ad\u30e3\u30f3\u30bb\u30eb");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CopyFileThinOut0Dialog.this.processButtonCancel();
            }
        });

        // Because the dialog is modal, setVisible blocks the caller until dispose runs in OK or
        // Cancel, so isOK has its final value when the caller resumes.
        this.setModal(true);

        jButtonInitSave.setText("\u8a2d\u5b9a\u3092\u4fdd\u5b58");
        jButtonInitSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CopyFileThinOut0Dialog.this.processButtonInitSave();
            }
        });
        jButtonInitOpen.setText("\u8a2d\u5b9a\u3092\u958b\u304f");
        jButtonInitOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CopyFileThinOut0Dialog.this.processButtonInitOpen();
            }
        });

        jPanelCenter.setLayout(new BorderLayout(0, 0));
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        {
            jPanelCenter.add(jPanelCenterCenter, BorderLayout.CENTER);
            jPanelCenterCenter.setLayout(new BorderLayout(0, 0));
            JPanel jPanelProcess = new JPanel();
            jPanelCenterCenter.add(jPanelProcess, BorderLayout.CENTER);
            jPanelProcess.setBorder(new TitledBorder(UIManager
                    .getBorder("TitledBorder.border"), "\u51e6\u7406",
                    TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,
                            0, 0)));
            // With zero rows and nine columns, the eight radio buttons plus the text field fill
            // exactly one row.
            jPanelProcess.setLayout(new GridLayout(0, 9, 0, 0));
            buttonGroupProcess.add(jRadioButtonProcess00002);
            // Each process button calls updateEnabled, so the text field is enabled as soon as Any
            // is picked and disabled as soon as a fixed fraction is picked.
            jRadioButtonProcess00002.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    CopyFileThinOut0Dialog.this.updateEnabled();
                }
            });
            jPanelProcess.add(jRadioButtonProcess00002);
            // This default makes getDenominator return 2 until a user choice or loaded settings
            // change the selection.
            jRadioButtonProcess00002.setSelected(true);
            buttonGroupProcess.add(jRadioButtonProcess00003);
            jRadioButtonProcess00003.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    CopyFileThinOut0Dialog.this.updateEnabled();
                }
            });
            jPanelProcess.add(jRadioButtonProcess00003);
            buttonGroupProcess.add(jRadioButtonProcess00005);
            jRadioButtonProcess00005.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    CopyFileThinOut0Dialog.this.updateEnabled();
                }
            });
            jPanelProcess.add(jRadioButtonProcess00005);
            buttonGroupProcess.add(jRadioButtonProcess00010);
            jRadioButtonProcess00010.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    CopyFileThinOut0Dialog.this.updateEnabled();
                }
            });
            jPanelProcess.add(jRadioButtonProcess00010);
            buttonGroupProcess.add(jRadioButtonProcess00020);
            jRadioButtonProcess00020.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    CopyFileThinOut0Dialog.this.updateEnabled();
                }
            });
            jPanelProcess.add(jRadioButtonProcess00020);
           buttonGroupProcess.add(jRadioButtonProcess00030);
           jRadioButtonProcess00030.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    CopyFileThinOut0Dialog.this.updateEnabled();
                }
            });
            jPanelProcess.add(jRadioButtonProcess00030);
            buttonGroupProcess.add(jRadioButtonProcess00050);
            jRadioButtonProcess00050.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    CopyFileThinOut0Dialog.this.updateEnabled();
                }
            });
            jPanelProcess.add(jRadioButtonProcess00050);
            buttonGroupProcess.add(jRadioButtonProcessAny);
            jRadioButtonProcessAny.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    CopyFileThinOut0Dialog.this.updateEnabled();
                }
            });
            jPanelProcess.add(jRadioButtonProcessAny);
            jPanelProcess.add(jTextFieldProcessAny);
            jPanelCommand.setBorder(new TitledBorder(null, "\u65b9\u6cd5",
                    TitledBorder.LEADING, TitledBorder.TOP, null, null));
            jPanelCenterCenter.add(jPanelCommand, BorderLayout.SOUTH);
            // Two rows and zero columns stack the two method buttons vertically. These buttons
            // have no listeners, because no other component depends on them.
            jPanelCommand.setLayout(new GridLayout(2, 0, 0, 0));
            buttonGroupCommand.add(jRadioButtonCommandDos);
            // The first method is the default, so isCommandDos is true unless settings or the user
            // change it.
            jRadioButtonCommandDos.setSelected(true);
            jPanelCommand.add(jRadioButtonCommandDos);
            buttonGroupCommand.add(jRadioButtonCommandStream);
            jPanelCommand.add(jRadioButtonCommandStream);
        }
        jPanelCenter.add(jPanelCenterNorth, BorderLayout.NORTH);
        // A two-row grid that holds a single child leaves its second row empty, which matches the
        // spacer-plus-panel layout of the south panel.
        jPanelCenterNorth.setLayout(new GridLayout(2, 0, 0, 0));
        jTextFieldOpenAny.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelCenterNorth.add(jPanelOpenAny);
        jPanelOpenAny.setBorder(new TitledBorder(UIManager
                .getBorder("TitledBorder.border"),
                "\u30b3\u30d4\u30fc\u5143\u306e\u30d5\u30a9\u30eb\u30c0",
                TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelOpenAny.setLayout(bl_jPanelOpenAny);
        jButtonOpenAny.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogOpen.selectOpenAny(false,
                        CopyFileThinOut0Dialog.this.jTextFieldOpenAny,
                        CopyFileThinOut0Dialog.this.appMediator.getLandFrame());
            }
        });
        jButtonOpenAny.setText("\u9078\u629e...");
        jPanelOpenAny.add(jTextFieldOpenAny, BorderLayout.CENTER);
        jPanelOpenAny.add(jButtonOpenAny, BorderLayout.EAST);
        jPanelCenter.add(jPanelCenterSouth, BorderLayout.SOUTH);
        jPanelCenterSouth.setLayout(new GridLayout(2, 0, 0, 0));
        jTextFieldSaveAny.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonSaveAny.setText("\u9078\u629e...");
        jButtonSaveAny.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveAny(false,
                        CopyFileThinOut0Dialog.this.jTextFieldSaveAny,
                        CopyFileThinOut0Dialog.this.appMediator.getLandFrame());
            }
        });
        // The empty label fills the first grid row, so the destination panel sits in the second
        // row.
        jPanelCenterSouth.add(jLabelSpace1);
        jPanelCenterSouth.add(jPanelSaveAny);
        jPanelSaveAny.setBorder(new TitledBorder(UIManager
                .getBorder("TitledBorder.border"),
                "\u30b3\u30d4\u30fc\u5148\u306e\u30d5\u30a9\u30eb\u30c0",
                TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelSaveAny.setLayout(bl_jPanelSaveAny);
        jPanelSaveAny.add(jTextFieldSaveAny, BorderLayout.CENTER);
        jPanelSaveAny.add(jButtonSaveAny, BorderLayout.EAST);
        this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogHelp.processHelp("CopyFileThinOut0Dialog");
            }
        });
        jButtonHelp.setText("\u30d8\u30eb\u30d7");
        jPanelSouth.add(jButtonHelp);
    }

    /**
     * Moves settings in both directions. When isRead is true, the file is read first, then each
     * component is filled from its key. When isRead is false, each component's value is recorded
     * under its key, then the file is saved.
     */
    void updateIni(boolean isRead, File fileInput) {
        DialogInit dialogInit = new DialogInit(menuName, classNameAction);
        if (isRead) {
            // A null file selects DialogInit's default location. Otherwise the absolute path is
            // used, and the frame's report is passed along.
            if (fileInput == null) {
                dialogInit.readFile();
            } else {
                dialogInit.readFile(fileInput.getAbsolutePath(),
                        appMediator.getLandReport());
            }
        }
        // Each component is matched to the literal key beside it, and the same key is used for
        // reading and writing. Renaming a key means values saved under the old key are no longer
        // picked up.
        dialogInit.updateIni(jTextFieldOpenAny, "jTextFieldOpenAny", isRead);

        dialogInit.updateIni(jRadioButtonProcess00002,
                "jRadioButtonProcess00002", isRead);
        dialogInit.updateIni(jRadioButtonProcess00003,
                "jRadioButtonProcess00003", isRead);
        dialogInit.updateIni(jRadioButtonProcess00005,
                "jRadioButtonProcess00005", isRead);
        dialogInit.updateIni(jRadioButtonProcess00010,
                "jRadioButtonProcess00010", isRead);
        dialogInit.updateIni(jRadioButtonProcess00020,
                "jRadioButtonProcess00020", isRead);
        dialogInit.updateIni(jRadioButtonProcess00030,
                "jRadioButtonProcess00030", isRead);
        dialogInit.updateIni(jRadioButtonProcess00050,
                "jRadioButtonProcess00050", isRead);
        dialogInit
                .updateIni(jRadioButtonProcessAny, "jRadioButtonProcessAny",
                        isRead);
        dialogInit.updateIni(jTextFieldProcessAny, "jTextFieldProcessAny",
                isRead);

        dialogInit.updateIni(jRadioButtonCommandDos,
                "jRadioButtonCommandDos", isRead);
        dialogInit.updateIni(jRadioButtonCommandStream,
                "jRadioButtonCommandStream", isRead);
        dialogInit.updateIni(jTextFieldSaveAny, "jTextFieldSaveAny", isRead);
        // Saving happens only after every component has been handed to dialogInit, so the file
        // written includes all of them.
        if (!isRead) {
            if (fileInput == null) {
                dialogInit.saveFile();
            } else {
                dialogInit.saveFile(fileInput.getAbsolutePath(),
                        appMediator.getLandReport());
            }
        } else {
            // Loaded selections may have changed which process button is on, so the text field's
            // enabled state is recomputed.
            updateEnabled();
        }
    }

    /**
     * Ties the text field's enabled state to the Any button. Both the process buttons' listeners
     * and updateIni call this.
     */
    private void updateEnabled() {
        this.jTextFieldProcessAny.setEnabled(jRadioButtonProcessAny
                .isSelected());
    }

    /**
     * Refreshes the enabled state and clears isOK before reuse, so a dialog that was closed with
     * OK does not report OK again unless OK is pressed.
     */
    void initialize() {
        updateEnabled();
        isOK = false;
    }

    boolean isOK() {
        return isOK;
    }

    String getOpenAny() {
        return jTextFieldOpenAny.getText();
    }

    /**
     * Maps the selected fraction to its denominator: for example, 1/20 returns 20. For Any, it
     * parses the text field and returns -1 after logging when the text is empty, not an integer,
     * or not above 1. For example, "100" returns 100, while "1", "0" or "abc" return -1. Callers
     * must treat -1 as invalid.
     */
    int getDenominator() {
        if (jRadioButtonProcess00002.isSelected()) {
            return 2;
        } else if (jRadioButtonProcess00003.isSelected()) {
            return 3;
        } else if (jRadioButtonProcess00005.isSelected()) {
            return 5;
        } else if (jRadioButtonProcess00010.isSelected()) {
            return 10;
        } else if (jRadioButtonProcess00020.isSelected()) {
            return 20;
        } else if (jRadioButtonProcess00030.isSelected()) {
            return 30;
        } else if (jRadioButtonProcess00050.isSelected()) {
            return 50;
        } else if (jRadioButtonProcessAny.isSelected()) {
            String stringData = jTextFieldProcessAny.getText();
            // Empty text fails here, before the integer check, and gets its own log message.
            if (stringData == null || stringData.length() == 0) {
                ErrorLog
                        .println("CopyFileThinOut0Dialog::getDenominator string is null");
                return -1;
            }
            if (!StringUtil.isIntegerNumber(stringData)) {
                ErrorLog
                        .println("CopyFileThinOut0Dialog::getDenominator not integer for "
                                + stringData);
                return -1;
            }
            int denominator = StringUtil.parseInt(stringData);
            // Values of 1 or less are rejected: a denominator of 1 or less is not one of the
            // offered fractions, and 0 would be unusable as a divisor.
            if (denominator <= 1) {
                ErrorLog
                        .println("CopyFileThinOut0Dialog::getDenominator error integer for "
                                + stringData);
                return -1;
            }
            return denominator;
        }
        // Reached only when no process button is selected, for example if loaded settings left all
        // of them off.
        ErrorLog.println("CopyFileThinOut0Dialog::getDenominator unknown");
        return -1;
    }

    boolean isCommandDos() {
        return jRadioButtonCommandDos.isSelected();
    }

    boolean isCommandStream() {
        return jRadioButtonCommandStream.isSelected();
    }

    String getSaveAny() {
        return jTextFieldSaveAny.getText();
    }

    /**
     * Validation run by OK. Each SwingUtil.checkString call examines one folder field and stops
     * validation when it fails. The final check rejects a destination equal to the source.
     */
    private boolean checkValid() {
        if (!SwingUtil.checkString(menuName, "\u5165\u529b\u30d5\u30a9\u30eb\u30c0", jTextFieldOpenAny)) {
            return false;
        }
        if (!SwingUtil.checkString(menuName, "\u51fa\u529b\u30d5\u30a9\u30eb\u30c0", jTextFieldSaveAny)) {
            return false;
        }
        // The comparison is on the text alone and ignores case, so "C:\Data" and "c:\data" are
        // treated as the same folder and a warning is shown.
        if (jTextFieldOpenAny.getText().compareToIgnoreCase(
                jTextFieldSaveAny.getText()) == 0) {
            appMediator.showWarningDialog("\u5165\u529b\u30d5\u30a9\u30eb\u30c0\u3068\u51fa\u529b\u30d5\u30a9\u30eb\u30c0\u304c\u540c\u3058\u3067\u3059");
            return false;
        }
        return true;
    }

    /**
     * Centers this dialog over the given frame, keeping it inside the screen.
     * 
     * @param parentFrame
     *            the frame to center on
     */
    void setLocationToCenter(JFrame parentFrame) {
        Dimension sizeDialog = this.getSize();
        Dimension sizeParent = parentFrame.getSize();
        Dimension sizeScreen = this.getToolkit().getScreenSize();
        Point pointParent = parentFrame.getLocation();

        // Shifts the parent's top-left corner by half the size difference. For example, a parent
        // at (100, 50) sized 800x600 with a 400x300 dialog gives (100+200, 50+150) = (300, 200).
        pointParent.translate((sizeParent.width - sizeDialog.width) / 2,
                (sizeParent.height - sizeDialog.height) / 2);
        // Clamps each coordinate between 0 and screen size minus dialog size. On a 1920x1080
        // screen, x = 300 stays 300, while a parent at x = -500 would give -300, which is clamped
        // to 0.
        pointParent.x = Math.max(0, Math.min(pointParent.x, sizeScreen.width
                - this.getSize().width));
        pointParent.y = Math.max(0, Math.min(pointParent.y, sizeScreen.height
                - this.getSize().height));

        this.setLocation(pointParent.x, pointParent.y);
    }

    /**
     * Validation comes first, so an invalid entry keeps the dialog open with isOK unchanged. On
     * success, the settings are saved to the default location, which is the same place the
     * constructor reads when it is given no file.
     */
    private void processButtonOk() {
        if (!checkValid()) {
            return;
        }
        updateIni(false, null);
        isOK = true;
        this.dispose();
    }

    /**
     * Closes without saving the settings, so changes made since the dialog opened are not stored.
     */
    private void processButtonCancel() {
        isOK = false;
        this.dispose();
    }

    /**
     * Saves the current settings to a file the user picks; a null return from the chooser skips
     * the save, and the dialog stays open.
     */
    private void processButtonInitSave() {
        File fileInit = DialogInit.getFileSave(menuName, this);
        if (fileInit != null) {
            updateIni(false, fileInit);
        }
    }

    /**
     * Loads settings from a chosen file into the components and refreshes the enabled state; a
     * null return leaves the components as they are.
     */
    private void processButtonInitOpen() {
        File fileInit = DialogInit.getFileOpen(menuName, this);
        if (fileInit != null) {
            updateIni(true, fileInit);
        }
    }

}
