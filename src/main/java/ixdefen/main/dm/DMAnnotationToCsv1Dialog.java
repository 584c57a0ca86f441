/*
 * Modal Swing dialog that collects the DM input folder, the code-table CSV, the output CSV path
 * and the coordinate-column option for DMAnnotationToCsv1Action. The constructor builds the layout
 * in jbInit and loads the last stored values with updateIni(true, null). OK validates, stores the
 * values, sets isOK and disposes; Cancel clears isOK and disposes. The action calls initialize
 * before each showing and reads the fields through the getters after setVisible returns. Settings
 * can also be saved to or loaded from a file the user picks.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * DMの注記をCSV保存 共有デジタル地図版
 *
 *
 */
class DMAnnotationToCsv1Dialog extends JDialog {

    private static final long serialVersionUID = 1L;
    /**
     * Set true only in processOk after validation; initialize and Cancel reset it.
     */
    private boolean isOK;

    private AppMediator appMediator;

    private final JTextField jTextFieldOpenDm = new JTextField();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelOpenDm = new JPanel();
    private final JButton jButtonOpenDm = new JButton();
    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelSaveCsv0 = new JPanel();
    private final JTextField jTextFieldSaveCsv0 = new JTextField();
    private final BorderLayout bl_jPanelSaveCsv0 = new BorderLayout();
    private final JButton jButtonSaveCsv0 = new JButton();
    private final BorderLayout borderLayout1 = new BorderLayout();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JButton jButtonHelp = new JButton("ヘルプ");
    private final JLabel jLabelSpace0 = new JLabel("");
    private final JLabel jLabelSpace1 = new JLabel("");
    private final JPanel jPanelIsTopFileName = new JPanel();
    private final JCheckBox jCheckBoxAddCoordinate = new JCheckBox(
            "列に「南北」「東西」を付加する");
    private final JPanel jPanelOpenCsv = new JPanel();
    private final JTextField jTextFieldOpenCsv = new JTextField();
    private final JButton jButtonOpenCsv = new JButton();

    DMAnnotationToCsv1Dialog(final String title, final AppMediator appMediator) {
        // Created without an owner frame; setLocationToCenter places it over the main frame
        // instead.
        super();
        setTitle(title);
        this.appMediator = appMediator;
        // A failure in jbInit is only printed, so construction continues and stored settings are
        // still loaded.
        try {
            jbInit();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        updateIni(true, null);
    }

    private void jbInit() throws Exception {
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                processOk();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                processCancel();
            }
        });
        // Modal, so setVisible(true) in the action blocks until dispose, and isOK can be read
        // right after.
        this.setModal(true);
        jPanelOpenDm
                .setBorder(new TitledBorder(null, "DMデータファイル（入力フォルダ）",
                        TitledBorder.LEADING,
                        TitledBorder.TOP, null, null));
        jPanelOpenDm.setLayout(borderLayout1);
        jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
        // The chooser writes the selected folder path into the text field.
        jButtonOpenDm.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator
                        .getLandFrame());
            }
        });
        jButtonOpenDm.setText("選択...");
        // The title shows the base column order; the two coordinate columns appear only when the
        // checkbox is set.
        jPanelSaveCsv0.setBorder(new TitledBorder(new EtchedBorder(
                EtchedBorder.LOWERED, Color.white, new Color(160, 160, 160)),
                "CSVファイル（出力ファイル）　ID,図郭,分類,DMコード,内容,注記内容",
                TitledBorder.LEADING,
                TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelSaveCsv0.setLayout(bl_jPanelSaveCsv0);
        jTextFieldSaveCsv0.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonSaveCsv0.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                DialogSave.selectSaveCsv(
                        true,
                        jTextFieldSaveCsv0,
                        0, appMediator.getLandFrame());
            }
        });
        jButtonSaveCsv0.setText("選択...");
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                processInitSave();
            }
        });
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                processInitOpen();
            }
        });

        jPanelOpenDm.add(jButtonOpenDm, java.awt.BorderLayout.EAST);
        jPanelOpenDm.add(jTextFieldOpenDm, java.awt.BorderLayout.CENTER);
        jPanelSaveCsv0.add(jButtonSaveCsv0, java.awt.BorderLayout.EAST);
        jPanelSaveCsv0.add(jTextFieldSaveCsv0, java.awt.BorderLayout.CENTER);
        // Six rows filled in add order: DM folder, spacer, code-table CSV, spacer, settings,
        // output CSV.
        jPanelCenter.setLayout(new GridLayout(6, 1, 0, 0));
        jPanelCenter.add(jPanelOpenDm, null);
        jPanelCenter.add(jLabelSpace0, null);
        jPanelOpenCsv.setBorder(new TitledBorder(new EtchedBorder(
                EtchedBorder.LOWERED, Color.white, new Color(160, 160, 160)),
                "分類コード、分類、内容のCSV（入力ファイル）",
                TitledBorder.LEADING,
                TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelOpenCsv, null);
        jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
        jTextFieldOpenCsv.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
        jButtonOpenCsv.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                DialogOpen.selectOpenCsv(
                        true,
                        jTextFieldOpenCsv, 0, appMediator.getLandFrame());
            }
        });
        jButtonOpenCsv.setText("選択...");
        jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
        jPanelCenter.add(jLabelSpace1, null);
        jPanelIsTopFileName.setBorder(new TitledBorder(null, "設定",
                TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelIsTopFileName, null);
        jPanelIsTopFileName.setLayout(new GridLayout(1, 0, 0, 0));
        jPanelIsTopFileName.add(jCheckBoxAddCoordinate);
        jPanelCenter.add(jPanelSaveCsv0, null);
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        this.getContentPane().add(jPanelCenter, java.awt.BorderLayout.CENTER);
        this.getContentPane().add(jPanelSouth, java.awt.BorderLayout.SOUTH);
        // Added last, so the help button follows OK, Cancel and the two settings buttons in the
        // south panel.
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                DialogHelp.processHelp(
                        "DMAnnotationToCsv1Dialog");
            }
        });
        jPanelSouth.add(jButtonHelp);
    }

    /**
     * With isRead true, values are loaded from storage into the widgets; with isRead false, the
     * widgets are copied into DialogInit and then saved. Both directions use the same four keys,
     * so renaming a key loses its stored value.
     */
    private void updateIni(final boolean isRead, final File file) {
        final DialogInit dialogInit = new DialogInit(getTitle());

        if (isRead) {
            // A null file uses the default storage, keyed by the dialog title.
            if (file == null) {
                dialogInit.readFile();
            } else {
                dialogInit.readFile(file.getAbsolutePath(), appMediator
                        .getLandReport());
            }
        }
        dialogInit.updateIni(jTextFieldOpenDm,
                "jTextFieldOpenDm", isRead);
        dialogInit.updateIni(jTextFieldOpenCsv,
                "jTextFieldOpenCsv", isRead);
        dialogInit.updateIni(jCheckBoxAddCoordinate,
                "jCheckBoxAddCoordinate", isRead);
        dialogInit.updateIni(jTextFieldSaveCsv0,
                "jTextFieldSaveCsv0", isRead);

        // Saving runs after the updateIni calls above, so the current widget values are the ones
        // written.
        if (!isRead) {
            if (file == null) {
                dialogInit.saveFile();
            } else {
                dialogInit.saveFile(file.getAbsolutePath(), appMediator
                        .getLandReport());
            }
        } else {
            updateEnabled();
        }
    }

    private void updateEnabled() {
    }

    /**
     * Called by the action before each showing, so a dialog closed without OK reads as not OK.
     */
    void initialize() {
        isOK = false;
    }

    boolean isOK() {
        return isOK;
    }

    String getOpenDm() {
        return jTextFieldOpenDm.getText();
    }

    String getOpenCsv() {
        return jTextFieldOpenCsv.getText();
    }

    boolean doAddCoordinate() {
        return jCheckBoxAddCoordinate.isSelected();
    }

    String getSaveCsv0() {
        return jTextFieldSaveCsv0.getText();
    }

    /**
     * Checks only the DM folder and the output CSV; an empty code-table path is reported later by
     * the action.
     */
    private boolean checkValid() {
        if (!SwingUtil.checkString(getTitle(), "DMファイル(入力フォルダ)",
                jTextFieldOpenDm)) {
            return false;
        }
        if (!SwingUtil.checkString(getTitle(), "CSVファイル（出力フォルダ)",
                jTextFieldSaveCsv0)) {
            return false;
        }
        return true;
    }

    /**
     * Centres the dialog over the frame, then clamps it onto the screen. With the frame at
     * (100,100) sized 800x600 and the dialog 400x300, the result is (300,250).
     */
    void setLocationToCenter(final JFrame fr) {
        final Dimension dialogSize = getSize();
        final Dimension parentSize = fr.getSize();

        final Dimension dSize = getToolkit().getScreenSize();
        final Point p = fr.getLocation();

        p.translate((parentSize.width - dialogSize.width) / 2,
                (parentSize.height - dialogSize.height) / 2);
        // When the dialog is wider or taller than the screen, the outer max puts it at 0.
        p.x = Math.max(0, Math.min(p.x, dSize.width - getSize().width));
        p.y = Math.max(0, Math.min(p.y, dSize.height - getSize().height));
        setLocation(p.x, p.y);
    }

    private void processOk() {
        if (!checkValid()) {
            return;
        }
        // Settings are stored only on a successful OK, before the dialog closes.
        updateIni(false, null);
        isOK = true;
        dispose();
    }

    private void processCancel() {
        isOK = false;
        dispose();
    }

    private void processInitSave() {
        // A null file means no file was chosen, and nothing is saved.
        final File file = DialogInit.getFileSave(getTitle(), this);
        if (file != null) {
            updateIni(false, file);
        }
    }

    private void processInitOpen() {
        final File file = DialogInit.getFileOpen(getTitle(), this);
        if (file != null) {
            // Loading replaces all four fields with the file's values.
            updateIni(true, file);
        }
    }


}
