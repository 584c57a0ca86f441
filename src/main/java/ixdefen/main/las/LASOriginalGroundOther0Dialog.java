/*
 * Builds a modal Swing dialog that collects the settings for one LAS run. These are whether inputs
 * are single files or folders, an original and a ground input path, one of two point-removal modes
 * with a sphere radius, the generation-software choice, and two output paths. The constructor lays
 * out the widgets in jbInit and then loads stored settings through updateIni, which passes every
 * control to DialogInit under a fixed key. The caller shows the dialog, then reads isOK and the
 * getters. OK validates the two inputs, saves the current settings as defaults and closes the
 * dialog; Cancel only closes it.
 */
package ixdefen.main.las;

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

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/*
 * LAS各種処理の「バッチ処理(複数メニュー指定)」対応
 *
 */
class LASOriginalGroundOther0Dialog extends JDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Shown in the title, passed to DialogInit as the settings name, and passed to
     * SwingUtil.checkString when the inputs are validated.
     */
    private String menuName;
    /**
     * Only handed to DialogInit together with menuName, so the pair selects which stored settings
     * this dialog reads and writes.
     */
    private String classNameAction;
    private AppMediator appMediator;
    /**
     * Set by processOk and processCancel and cleared by initialize; the caller reads it through
     * isOK after the modal dialog returns.
     */
    private boolean isOK;

    private final JTextField jTextFieldOpenLasOriginal = new JTextField();
    private final JTextField jTextFieldSaveLasOther = new JTextField();
    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelOpenLasOriginal = new JPanel();
    private final JButton jButtonOpenLasOriginal = new JButton();
    private final BorderLayout bl_jPanelOpenLasOriginal = new BorderLayout();
    private final BorderLayout bl_jPanelSaveLasOther = new BorderLayout();
    private final JButton jButtonSaveLasOther = new JButton();
    private final JPanel jPanelSaveLasOther = new JPanel();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JPanel jPanelGenerationSoftware = new JPanel();
    private final GridLayout gl_jPanelGenerationSoftware = new GridLayout();
    private final JRadioButton jRadioButtonGenerationSoftwareThis = new JRadioButton();
    private final JRadioButton jRadioButtonGenerationSoftwareOpen = new JRadioButton();
    private final ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();
    private final JButton jButtonHelp = new JButton("ヘルプ");
    private final JLabel jLabelSpace0 = new JLabel("");
    private final JLabel jLabelSpace2 = new JLabel("");
    private final JPanel jPanelOpenLasGround = new JPanel();
    private final JTextField jTextFieldOpenLasGround = new JTextField();
    private final JButton jButtonOpenLasGround = new JButton();
    private final JPanel jPanelFileOrFolder = new JPanel();
    private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
    private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
    private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
    private final JPanel jPanelProcessDeleteSame = new JPanel();
    private final JRadioButton jRadioButtonProcessDeleteSame = new JRadioButton("同一XYZ座標のポイントを引く");
    private final JPanel jPanelProcessDeleteSphere = new JPanel();
    private final JRadioButton jRadioButtonProcessDeleteSphere = new JRadioButton("球内のポイントを引く");
    /**
     * Holds the radius as free text, which is parsed only when getSphereRadius is called; the
     * field is editable only while the sphere mode is selected.
     */
    private final JTextField jTextFieldSphereRadius = new JTextField();
    private final JPanel jPanelSaveLasGround = new JPanel();
    private final JTextField jTextFieldSaveLasGround = new JTextField();
    private final JButton jButtonSaveLasGround = new JButton();
    /**
     * Makes the same-XYZ and sphere radio buttons exclusive, so only one removal mode can be
     * selected at a time; same-XYZ starts selected.
     */
    private final ButtonGroup buttonGroupProcessDelete = new ButtonGroup();

    /**
     * When file is null the default settings for menuName and classNameAction are read; otherwise
     * the given settings file is read.
     */
    LASOriginalGroundOther0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
        setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;
        // An exception from building the layout is printed, and the constructor still goes on to
        // load settings into whatever controls were set up.
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Must run after jbInit, because it writes into the controls and sets the radius field's
        // enabled state.
        updateIni(true, file);
    }

    private void jbInit() throws Exception {
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processOk();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processCancel();
            }
        });
        // Because the dialog is modal, setVisible blocks the caller until OK or Cancel disposes
        // it, after which isOK and the getters can be read.
        setModal(true);
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processInitSave();
            }
        });
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processInitOpen();
            }
        });
        jTextFieldOpenLasOriginal.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOpenLasOriginal.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "オリジナルのLAS（入力ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelOpenLasOriginal.setLayout(bl_jPanelOpenLasOriginal);
        jButtonOpenLasOriginal.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The file-or-folder radio button is read at click time, so the chooser follows
                // the current choice rather than the choice made when the dialog opened.
                DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLasOriginal, 0, appMediator.getLandFrame());
            }
        });
        // Ten rows in one column, filled in the order of the jPanelCenter.add calls rather than
        // the order in which panels are configured. The rows are: input mode, original input,
        // ground input, spacer, removal mode one, removal mode two, spacer, generation software,
        // and the two outputs. With the row count fixed at ten, an eleventh component makes
        // GridLayout add a second column.
        jPanelCenter.setLayout(new GridLayout(10, 1, 0, 0));
        jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelFileOrFolder);
        jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
        jRadioButtonFileOrFolderFile.setSelected(true);
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        jButtonOpenLasOriginal.setText("選択...");
        jPanelOpenLasOriginal.add(jTextFieldOpenLasOriginal, BorderLayout.CENTER);
        jPanelOpenLasOriginal.add(jButtonOpenLasOriginal, BorderLayout.EAST);
        jPanelCenter.add(jPanelOpenLasOriginal);
        jPanelOpenLasGround.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "グラウンドのLAS（入力ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelOpenLasGround);
        jPanelOpenLasGround.setLayout(new BorderLayout());
        jTextFieldOpenLasGround.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOpenLasGround.add(jTextFieldOpenLasGround, BorderLayout.CENTER);
        jButtonOpenLasGround.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLasGround, 1, appMediator.getLandFrame());
            }
        });
        jButtonOpenLasGround.setText("選択...");
        jPanelOpenLasGround.add(jButtonOpenLasGround, BorderLayout.EAST);
        jPanelCenter.add(jLabelSpace0);
        jPanelProcessDeleteSame.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "処理１", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelProcessDeleteSame);
        jPanelProcessDeleteSame.setLayout(new GridLayout(1, 0, 0, 0));
        buttonGroupProcessDelete.add(jRadioButtonProcessDeleteSame);
        jRadioButtonProcessDeleteSame.setSelected(true);
        jPanelProcessDeleteSame.add(jRadioButtonProcessDeleteSame);
        jPanelProcessDeleteSphere.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "処理２（半径をメートルで指定）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelProcessDeleteSphere);
        buttonGroupProcessDelete.add(jRadioButtonProcessDeleteSphere);
        // Choosing the sphere mode refreshes whether the radius field can be edited.
        jRadioButtonProcessDeleteSphere.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        // Four equal columns with only two components, so the radio button and the radius field
        // share the left half of the row.
        jPanelProcessDeleteSphere.setLayout(new GridLayout(0, 4, 0, 0));
        jPanelProcessDeleteSphere.add(jRadioButtonProcessDeleteSphere);
        // Starting radius in metres, as the panel title says; settings loaded by updateIni
        // afterwards can replace it.
        jTextFieldSphereRadius.setText("0.01");
        jTextFieldSphereRadius.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanelProcessDeleteSphere.add(jTextFieldSphereRadius);
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        jTextFieldSaveLasOther.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonSaveLasOther.setText("選択...");
        jButtonSaveLasOther.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The save chooser also follows the file-or-folder choice, so the output kind
                // matches the input kind.
                DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLasOther, appMediator.getLandFrame());
            }
        });
        jPanelGenerationSoftware.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Generation Software", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelGenerationSoftware.setLayout(gl_jPanelGenerationSoftware);
        gl_jPanelGenerationSoftware.setColumns(2);
        gl_jPanelGenerationSoftware.setRows(0);
        jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
        jRadioButtonGenerationSoftwareThis.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelCenter.add(jLabelSpace2);
        buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
        // Using the string recorded in the original LAS is the default; this application is the
        // alternative.
        jRadioButtonGenerationSoftwareOpen.setSelected(true);
        jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
        jRadioButtonGenerationSoftwareOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
        // Added first, so it sits in the left column of the two-column grid.
        jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen, null);
        jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis, null);
        jPanelCenter.add(jPanelGenerationSoftware);
        jPanelSaveLasOther.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "オリジナルからグラウンドを引いたLAS（出力ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelSaveLasOther.setLayout(bl_jPanelSaveLasOther);
        jPanelSaveLasOther.add(jTextFieldSaveLasOther, BorderLayout.CENTER);
        jPanelSaveLasOther.add(jButtonSaveLasOther, BorderLayout.EAST);
        jPanelCenter.add(jPanelSaveLasOther);
        jPanelSaveLasGround.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "上記以外のオリジナルのLAS（出力ファイルあるいはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveLasGround);
        jPanelSaveLasGround.setLayout(new BorderLayout());
        jTextFieldSaveLasGround.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveLasGround.add(jTextFieldSaveLasGround, BorderLayout.CENTER);
        jButtonSaveLasGround.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLasGround, appMediator.getLandFrame());
            }
        });
        jButtonSaveLasGround.setText("選択...");
        jPanelSaveLasGround.add(jButtonSaveLasGround, BorderLayout.EAST);
        getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogHelp.processHelp("LASOriginalGroundOther0Dialog");
            }
        });
        jPanelSouth.add(jButtonHelp);
    }

    /**
     * With read true, settings are first loaded from the given file or the defaults, and each
     * updateIni call then applies the stored value under its key to the control. With read false,
     * the same calls gather the control values, which are saved afterwards. Both passes share this
     * one list of keys, so a control added here is both loaded and saved.
     */
    void updateIni(boolean read, File file) {
        DialogInit dialogInit = new DialogInit(menuName, classNameAction);
        if (read) {
            if (file == null) {
                dialogInit.readFile();
            } else {
                dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
        dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
        dialogInit.updateIni(jTextFieldOpenLasOriginal, "jTextFieldOpenLasOriginal", read);
        dialogInit.updateIni(jTextFieldOpenLasGround, "jTextFieldOpenLasGround", read);
        dialogInit.updateIni(jRadioButtonProcessDeleteSame, "jRadioButtonProcessDeleteSame", read);
        dialogInit.updateIni(jRadioButtonProcessDeleteSphere, "jRadioButtonProcessDeleteSphere", read);
        dialogInit.updateIni(jTextFieldSphereRadius, "jTextFieldSphereRadius", read);
        dialogInit.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", read);
        dialogInit.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", read);
        dialogInit.updateIni(jTextFieldSaveLasOther, "jTextFieldSaveLasOther", read);
        dialogInit.updateIni(jTextFieldSaveLasGround, "jTextFieldSaveLasGround", read);
        // Saving comes after all eleven controls have been passed, so the written settings cover
        // every key above.
        if (!read) {
            if (file == null) {
                dialogInit.saveFile();
            } else {
                dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            // After loading, the radius field's enabled state is brought in line with the loaded
            // sphere choice.
            updateEnabled();
        }
    }

    /**
     * The field is enabled only while sphere mode is selected. This runs from the radio listeners,
     * after settings are loaded, and from initialize.
     */
    private void updateEnabled() {
        jTextFieldSphereRadius.setEnabled(jRadioButtonProcessDeleteSphere.isSelected());
    }

    /**
     * Meant to be called before each showing: it resets isOK, so a dialog closed without OK
     * reports false, and it refreshes the radius field state.
     */
    void initialize() {
        updateEnabled();
        isOK = false;
    }

    /*
     * OKボタンで終了した場合にtrue。キャンセルで終了した場合にfalse。 
     */
    boolean isOK() {
        return isOK;
    }

    /**
     * True for single-file mode and false for folder mode; the same flag drives every file chooser
     * in the dialog.
     */
    boolean isFileOrFolderFile() {
        return jRadioButtonFileOrFolderFile.isSelected();
    }

    String getOpenLasOriginal() {
        return jTextFieldOpenLasOriginal.getText();
    }

    String getOpenLasGround() {
        return jTextFieldOpenLasGround.getText();
    }

    boolean isProcessDeleteSame() {
        return jRadioButtonProcessDeleteSame.isSelected();
    }

    boolean isProcessDeleteSphere() {
        return jRadioButtonProcessDeleteSphere.isSelected();
    }

    /**
     * Parsed through StringUtil.parseDouble on each call; checkValid does not check this text, so
     * the caller gets whatever that method returns for it.
     */
    double getSphereRadius() {
        return StringUtil.parseDouble(jTextFieldSphereRadius.getText());
    }

    boolean isGenerationSoftwareThis() {
        return jRadioButtonGenerationSoftwareThis.isSelected();
    }

    boolean isGenerationSoftwareOpen() {
        return jRadioButtonGenerationSoftwareOpen.isSelected();
    }

    String getSaveLasOther() {
        return jTextFieldSaveLasOther.getText();
    }

    String getSaveLasGround() {
        return jTextFieldSaveLasGround.getText();
    }

    /**
     * Checks only the two input fields, original first, and returns false at the first one that
     * fails. Each call passes the menu name and the panel's label to SwingUtil.checkString. Output
     * paths and the radius are not checked here.
     */
    private boolean checkValid() {
        if (!SwingUtil.checkString(menuName, "オリジナルのLAS（入力ファイルまたはフォルダ）", jTextFieldOpenLasOriginal)) {
            return false;
        }
        if (!SwingUtil.checkString(menuName, "グラウンドのLAS（入力ファイルまたはフォルダ）", jTextFieldOpenLasGround)) {
            return false;
        }
        return true;
    }

    /**
     * Centres the dialog over landFrame and then clamps its position so the top-left corner stays
     * on screen. It uses the dialog's current size, so call it after the size is set; a 0x0 dialog
     * would put its corner at the frame centre.
     */
    void setLocationToCenter(JFrame landFrame) {
        Dimension sizeDialog = this.getSize();
        Dimension sizeFrame = landFrame.getSize();
        Dimension sizeScreen = this.getToolkit().getScreenSize();
        Point locationDialog = landFrame.getLocation();
        // Example: a frame at (100, 50) sized 800x600 and a dialog sized 400x300 give an offset of
        // (200, 150), so the position is (300, 200).
        locationDialog.translate((sizeFrame.width-sizeDialog.width)/2, (sizeFrame.height-sizeDialog.height)/2);
        // Example: on a screen 1920 wide, a 400-wide dialog at x 1700 becomes min(1700, 1520) =
        // 1520, and a negative x becomes 0. Math.max is applied last, so a dialog wider than the
        // screen gets x 0.
        locationDialog.x = Math.max(0, Math.min(locationDialog.x, sizeScreen.width-this.getSize().width));
        locationDialog.y = Math.max(0, Math.min(locationDialog.y, sizeScreen.height-this.getSize().height));
        this.setLocation(locationDialog.x, locationDialog.y);
    }

    /**
     * On a validation failure the dialog stays open and isOK is unchanged, so the user can correct
     * the input.
     */
    private void processOk() {
        if (!checkValid()) {
            return;
        }
        // Saves the current values as defaults (null file) before closing, so the next dialog
        // built with a null file starts from them.
        updateIni(false, null);
        isOK = true;
        dispose();
    }

    /**
     * Saves nothing, so the stored defaults keep their previous values.
     */
    private void processCancel() {
        isOK = false;
        dispose();
    }

    /**
     * Writes the current values to a settings file chosen by the user; when the chooser returns
     * null, nothing is written.
     */
    private void processInitSave() {
        File file = DialogInit.getFileSave(menuName, this);
        if (file != null) {
            updateIni(false, file);
        }
    }

    /**
     * Loads a settings file chosen by the user into the controls and refreshes the radius field
     * state; when the chooser returns null, the controls are left as they are.
     */
    private void processInitOpen() {
        File file = DialogInit.getFileOpen(menuName, this);
        if (file != null) {
            updateIni(true, file);
        }
    }
}
