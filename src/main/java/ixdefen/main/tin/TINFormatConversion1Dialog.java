/*
 * Shows a modal dialog that collects the settings for one TIN conversion: an input folder of .wrl
 * files, a coordinate mapping, a point order, an output folder and an output extension. The
 * constructor builds the controls with jbInit and then calls updateIni(true, file), which reads a
 * DialogInit store and copies each stored value into its control. updateIni(false, ...) does the
 * reverse and writes the control values back to a store. OK checks the input field, saves to the
 * default store, sets isOK and closes the dialog. The caller then reads the choices through the
 * getters.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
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
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * TINフォーマット変換 ダイアログ
 * 
 */
class TINFormatConversion1Dialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Used as the title prefix and as a key for DialogInit, the settings file choosers and the
     * validation message.
     */
    private String menuName;
    /**
     * Passed with menuName to DialogInit, which uses the pair to select the stored settings for
     * this dialog.
     */
    private String classNameAction;
    /**
     * Set to true only by processOk after validation passes, and cleared by processCancel and
     * initialize; the caller checks it once the modal dialog returns.
     */
    private boolean isOK;
    /**
     * Supplies the land frame that parents the folder choosers and the land report that is passed
     * to DialogInit when reading or saving a named settings file.
     */
    private AppMediator appMediator;

    /**
     * 
     * @param menuName メニュー名
     * @param classNameAction classNameAction
     * @param file 設定ファイル (null なら既定の設定)
     * @param appMediator アプリケーションメディエータ
     */
    TINFormatConversion1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {

        setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;
        // If jbInit throws, the trace is printed and construction goes on, so updateIni still runs
        // on whatever controls were built.
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Settings are loaded only after jbInit because updateIni writes into the controls. A null
        // file reads the default store.
        updateIni(true, file);

    }

    private void jbInit() throws Exception {

        // Modal, so setVisible on this dialog blocks the caller until dispose, and isOK and the
        // getters can be read right after it returns.
        this.setModal(true);

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                processOk();
            }
        });

        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                processCancel();
            }
        });

        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                processInitSave();
            }
        });

        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                processInitOpen();
            }
        });

        // The seven rows, in order, are: input panel, spacer, coordinate panel, point-order panel,
        // spacer, output panel, extension panel.
        jPanelCenter.setLayout(new GridLayout(7, 1, 0, 0));

        JPanel jPanel1 = new JPanel();
        jPanel1.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(
                160, 160, 160)), "TIN(.wrl)ファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null,
                new Color(0, 0, 0)));
        jPanelCenter.add(jPanel1);
        jPanel1.setLayout(new BorderLayout());
        jTextFieldOpenWrl.setHorizontalAlignment(SwingConstants.LEFT);

        jPanel1.add(jTextFieldOpenWrl, BorderLayout.CENTER);
        JButton buttonWrl = new JButton();
        buttonWrl.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // The folder chooser is given the input text field to work with and is parented on
                // the land frame.
                DialogOpen.selectOpenAny(false,jTextFieldOpenWrl,appMediator.getLandFrame());
            }
        });
        buttonWrl.setText("選択...");
        jPanel1.add(buttonWrl, BorderLayout.EAST);

        jPanelCenter.add(jLabelSpace0);

        jPanelCoord.setBorder(new TitledBorder(null, "座標の対応", TitledBorder.LEADING, TitledBorder.TOP,
                null, null));
        jPanelCenter.add(jPanelCoord);
        jPanelCoord.setLayout(new GridLayout(0, 3, 0, 0));

        // Putting the three coordinate options in one ButtonGroup makes them mutually exclusive.
        buttonGroupCoord.add(jRadioButtonCoordRotate);
        jRadioButtonCoordRotate.setText("座標軸回転(x,y,z)⇒(X,Z,Y)");

        // Axis rotation is the default coordinate option until updateIni applies stored settings.
        jRadioButtonCoordRotate.setSelected(true);
        jPanelCoord.add(jRadioButtonCoordRotate);
        buttonGroupCoord.add(jRadioButtonCoordReverse);
        jRadioButtonCoordReverse.setText("南北符号反転(x,y,z)⇒(Y,Z,-X)");

        jPanelCoord.add(jRadioButtonCoordReverse);
        buttonGroupCoord.add(jRadioButtonCoordMath);
        jRadioButtonCoordMath.setText("数学座標(x,y,z)⇒(Y,X,Z)");

        jPanelCoord.add(jRadioButtonCoordMath);
        jPanelRotation.setBorder(new TitledBorder(null, "点の順序", TitledBorder.LEADING, TitledBorder.TOP,
                null, null));
        jPanelCenter.add(jPanelRotation);
        jPanelRotation.setLayout(new GridLayout(0, 3, 0, 0));
        // Counter-clockwise and clockwise share a group, so only one point order can be selected
        // at a time.
        buttonGroupRotation.add(jRadioButtonRotationCounterClockwize);
        jRadioButtonRotationCounterClockwize.setText("反時計回り(左回り)");
        // Counter-clockwise is the default order before stored settings are applied.
        jRadioButtonRotationCounterClockwize.setSelected(true);
        jPanelRotation.add(jRadioButtonRotationCounterClockwize);
        buttonGroupRotation.add(jRadioButtonRotationClockwize);
        jRadioButtonRotationClockwize.setText("時計回り(右回り)");
        jPanelRotation.add(jRadioButtonRotationClockwize);

        jPanelCenter.add(jLabelSpace0_1);

        jPanelSaveTxt.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(
                160, 160, 160)), "TINファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null,
                new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveTxt);
        jPanelSaveTxt.setLayout(new BorderLayout());
        jTextFieldSaveTxt.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveTxt.add(jTextFieldSaveTxt, BorderLayout.CENTER);
        // Same pattern as the input chooser, but it uses the save-style chooser on the output
        // field.
        jButtonSaveTxt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                DialogSave.selectSaveAny(false, jTextFieldSaveTxt, appMediator.getLandFrame());
            }
        });
        jButtonSaveTxt.setText("選択...");
        jPanelSaveTxt.add(jButtonSaveTxt, BorderLayout.EAST);

        jPanelSaveExtension.setBorder(new TitledBorder(null, "TINファイルの拡張子", TitledBorder.LEADING,
                TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelSaveExtension);
        jPanelSaveExtension.setLayout(new GridLayout(0, 3, 0, 0));

        // The .txt, .obj and .dxf buttons share one group, and .txt starts selected.
        buttonGroupSaveExtension.add(jRadioButtonSaveExtensionTxt);

        jRadioButtonSaveExtensionTxt.setSelected(true);
        jPanelSaveExtension.add(jRadioButtonSaveExtensionTxt);
        buttonGroupSaveExtension.add(jRadioButtonSaveExtensionObj);

        jPanelSaveExtension.add(jRadioButtonSaveExtensionObj);
        buttonGroupSaveExtension.add(jRadioButtonSaveExtensionDxf);

        jPanelSaveExtension.add(jRadioButtonSaveExtensionDxf);
        // South panel order: OK, Cancel, save settings, open settings; Help is appended last at
        // the end of jbInit.
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);

        getContentPane().setLayout(new BorderLayout(0, 0));
        // Added with no constraint, so BorderLayout puts the center panel in its CENTER region.
        getContentPane().add(jPanelCenter);
        getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // The help topic is selected by this fixed string.
                DialogHelp.processHelp("TINFormatConversion1Dialog");
            }
        });
        jPanelSouth.add(jButtonHelp);
    }

    /**
     * isRead selects the direction. When true, values flow from the store into the controls; when
     * false, from the controls into the store. A null file means the default store, and a non-null
     * file means that path, with the land report passed along. The same key list serves both
     * directions, so a key must match between saving and reading for a value to round-trip.
     */
    void updateIni(boolean isRead, File file) {

        // A fresh DialogInit on each call, so no values are held between reads and saves except in
        // the store itself.
        DialogInit dialogInit = new DialogInit(menuName, classNameAction);
        if (isRead) {
            if (file == null) {
                dialogInit.readFile();
            } else {
                dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }

        // Each call pairs a control with its key; isRead decides whether the control is filled
        // from the store or read into it.
        dialogInit.updateIni(jTextFieldOpenWrl, "jTextFieldOpenWrl", isRead);
        dialogInit.updateIni(jRadioButtonCoordRotate, "jRadioButtonCoordRotate", isRead);
        dialogInit.updateIni(jRadioButtonCoordReverse, "jRadioButtonCoordReverse", isRead);
        dialogInit.updateIni(jRadioButtonCoordMath, "jRadioButtonCoordMath", isRead);
        dialogInit.updateIni(jRadioButtonRotationCounterClockwize, "jRadioButtonRotationCounterClockwize", isRead);
        dialogInit.updateIni(jRadioButtonRotationClockwize, "", isRead);
        dialogInit.updateIni(jTextFieldSaveTxt, "jTextFieldSaveTxt", isRead);

        dialogInit.updateIni(jRadioButtonSaveExtensionTxt, "jRadioButtonSaveExtensionTxt", isRead);
        dialogInit.updateIni(jRadioButtonSaveExtensionObj, "jRadioButtonSaveExtensionObj", isRead);
        dialogInit.updateIni(jRadioButtonSaveExtensionDxf, "jRadioButtonSaveExtensionDxf", isRead);
        // Saving happens only after every control has been gathered into dialogInit.
        if (!isRead) {
            if (file == null) {
                dialogInit.saveFile();
            } else {
                dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            updateEnabled();
        }
    }

    private void updateEnabled() {

    }

    /**
     * Call before showing the dialog again, so an OK from an earlier run does not carry over.
     */
    void initialize() {
        isOK = false;
    }

    boolean isOK() {
        return isOK;
    }

    /**
     * This and the getters below read the live control state at the time of the call.
     */
    String getOpenWrl() {
        return jTextFieldOpenWrl.getText();
    }

    /**
     * The three coordinate getters come from one ButtonGroup, so at most one of them returns true.
     */
    boolean isCoordRotate() {
        return jRadioButtonCoordRotate.isSelected();
    }

    boolean isCoordReverse() {
        return jRadioButtonCoordReverse.isSelected();
    }

    boolean isCoordMath() {
        return jRadioButtonCoordMath.isSelected();
    }

    /**
     * Shares a group with isRotationClockwize, so at most one of the two is true.
     */
    boolean isRotationCounterClockwize() {
        return jRadioButtonRotationCounterClockwize.isSelected();
    }

    boolean isRotationClockwize() {
        return jRadioButtonRotationClockwize.isSelected();
    }

    String getSaveTxt() {
        return jTextFieldSaveTxt.getText();
    }

    /**
     * The three extension getters come from one ButtonGroup, so at most one of them returns true.
     */
    boolean isSaveExtensionTxt() {
        return jRadioButtonSaveExtensionTxt.isSelected();
    }

    boolean isSaveExtensionObj() {
        return jRadioButtonSaveExtensionObj.isSelected();
    }

    boolean isSaveExtensionDxf() {
        return jRadioButtonSaveExtensionDxf.isSelected();
    }

    /**
     * Only the input field is checked through SwingUtil.checkString. The output field and the
     * radio choices pass through unchecked.
     */
    private boolean checkValid() {
        if (!SwingUtil.checkString(menuName, "TIN(.txt)ファイル(入力フォルダ)", jTextFieldOpenWrl)) {
            return false;
        }
        return true;
    }

    /**
     * These field initializers run before the constructor body, so the controls already exist when
     * jbInit configures them, even though they are declared below it.
     */
    private final JTextField jTextFieldOpenWrl = new JTextField();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelCenter = new JPanel();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JButton jButtonHelp = new JButton("ヘルプ");

    private final JLabel jLabelSpace0 = new JLabel("");

    private final JPanel jPanelSaveTxt = new JPanel();
    private final JTextField jTextFieldSaveTxt = new JTextField();
    private final JButton jButtonSaveTxt = new JButton();
    private final JPanel jPanelSaveExtension = new JPanel();
    private final JRadioButton jRadioButtonSaveExtensionTxt = new JRadioButton(".txt");
    private final JRadioButton jRadioButtonSaveExtensionObj = new JRadioButton(".obj");
    private final ButtonGroup buttonGroupSaveExtension = new ButtonGroup();
    private final JRadioButton jRadioButtonSaveExtensionDxf = new JRadioButton(".dxf");
    private final JLabel jLabelSpace0_1 = new JLabel("");
    private final JPanel jPanelCoord = new JPanel();
    private final JRadioButton jRadioButtonCoordRotate = new JRadioButton();
    private final JRadioButton jRadioButtonCoordReverse = new JRadioButton();
    private final JRadioButton jRadioButtonCoordMath = new JRadioButton();
    private final JPanel jPanelRotation = new JPanel();
    private final JRadioButton jRadioButtonRotationCounterClockwize = new JRadioButton();
    private final JRadioButton jRadioButtonRotationClockwize = new JRadioButton();
    private final ButtonGroup buttonGroupCoord = new ButtonGroup();
    private final ButtonGroup buttonGroupRotation = new ButtonGroup();

    void setLocationToCenter(JFrame landFrame) {
        // Center on the frame, kept within the screen.
        Dimension sizeDialog = this.getSize();
        Dimension sizeFrame = landFrame.getSize();
        Dimension sizeScreen = this.getToolkit().getScreenSize();
        Point pointCenter = landFrame.getLocation();
        // The frame origin is shifted by half the size difference. Example: a frame at (100,50)
        // sized 800x600 with a 400x300 dialog gives (100+200, 50+150) = (300,200). The dialog size
        // must already be set, for example by pack, or it counts as 0x0.
        pointCenter.translate((sizeFrame.width - sizeDialog.width) / 2, (sizeFrame.height - sizeDialog.height) / 2);
        // Clamp into [0, screen minus dialog]. On a 1920-wide screen, a 400-wide dialog and a
        // computed x of 1900 give min(1900,1520) = 1520. A negative x becomes 0.
        pointCenter.x = Math.max(0, Math.min(pointCenter.x, sizeScreen.width - this.getSize().width));
        pointCenter.y = Math.max(0, Math.min(pointCenter.y, sizeScreen.height - this.getSize().height));
        setLocation(pointCenter.x, pointCenter.y);
    }

    /**
     * When validation fails, it returns with the dialog still open and isOK unchanged.
     */
    private void processOk() {
        if (!checkValid()) {
            return;
        }
        // Saves to the default store, so the next dialog built with a null file starts from these
        // choices.
        updateIni(false, null);
        // isOK is set before dispose, so it is already true when the blocked setVisible call
        // returns.
        isOK = true;
        this.dispose();
    }

    private void processCancel() {
        // Cancel saves nothing, so the default store keeps its earlier values.
        isOK = false;
        this.dispose();
    }

    private void processInitSave() {
        // A null result, such as a cancelled chooser, leaves everything unchanged. Otherwise the
        // current controls are written to the chosen file, and the dialog stays open.
        File file = DialogInit.getFileSave(menuName, this);
        if (file != null) {
            updateIni(false, file);
        }
    }

    private void processInitOpen() {
        // On a chosen file, its values are loaded into the controls. A null result does nothing.
        File file = DialogInit.getFileOpen(menuName, this);
        if (file != null) {
            updateIni(true, file);
        }
    }
}
