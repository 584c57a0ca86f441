/*
 * Builds a modal Swing dialog that collects a query over a set of files: which files to target, up
 * to seven optional conditions on their parts, and whether matching parts are listed or deleted.
 * The constructor lays out the components, then loads the last saved settings through DialogInit
 * and creates the file-selection sub-dialog from them. A caller shows the dialog and, once it
 * closes, reads isOK and the package-private getters; initialize resets the file list and the OK
 * flag so one instance can be shown again. OK validates input, asks for confirmation before a
 * delete, saves the settings to the default file and disposes; Cancel and closing the window
 * dispose without saving.
 */
package ixdefen.main.common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ListSelectionDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * Apart from isOK, the file list and the sub-dialog, it keeps no query state of its own; every
 * getter reads the live Swing components, so results reflect whatever was on screen when the
 * dialog was disposed.
 */
public class CommonQueryDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Key under which the sub-dialog's file selection is passed to CommonUtil when settings are
     * loaded and saved.
     */
    private static final String KEY_STRING_TARGET = "CODE";
    /**
     * Becomes true only in processButtonOk, after validation, confirmation and saving;
     * processButtonCancel and initialize set it false, and closing the window leaves it as it was.
     */
    private boolean isOK;
    // 対象ファイル
    private String[] fileNamesTarget;
    // 対象ファイル指定用ダイアログ。maybe null
    private ListSelectionDialog listSelectionDialogTarget;
    private JFrame jFrame;
    private AppMediator appMediator;
    private final JRadioButton jRadioButtonTargetAll = new JRadioButton();
    private final JRadioButton jRadioButtonTargetSelect = new JRadioButton();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOk = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JButton jButtonSelectTarget = new JButton();
    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelTarget = new JPanel();
    private final ButtonGroup buttonGroupTarget = new ButtonGroup();
    private final JPanel jPanelCD_HOJYO = new JPanel();
    private final JLabel jLabelCD_HOJYO = new JLabel();
    private final JTextField jTextFieldCD_HOJYO = new JTextField();
    private final JPanel jPanelCondition = new JPanel();
    private final JCheckBox jCheckBoxCD_HOJYO = new JCheckBox();
    private final JCheckBox jCheckBoxPluralPart = new JCheckBox();
    private final JCheckBox jCheckBoxIgnoreHidden = new JCheckBox();
    private final JCheckBox jCheckBoxCD_KUBUN = new JCheckBox();
    private final JTextField jTextFieldCD_KUBUN = new JTextField();
    private final JLabel jLabelCD_KUBUN = new JLabel();
    private final JPanel jPanelCD_KUBUN = new JPanel();
    private final JCheckBox jCheckBoxVertexCheck = new JCheckBox();
    private final JPanel jPanelVertex = new JPanel();
    private final JRadioButton jRadioButtonVertex2Only = new JRadioButton();
    private final JRadioButton jRadioButtonVertex3Over = new JRadioButton();
    private final JRadioButton jRadioButtonVertex7Over = new JRadioButton();
    private final GridLayout gridLayout1 = new GridLayout();
    private final ButtonGroup buttonGroupVertex = new ButtonGroup();
    private final JCheckBox jCheckBoxPluralOuter = new JCheckBox();
    private final JPanel jPanelCenterSouth = new JPanel();
    private final JRadioButton jRadioButtonProcessListup = new JRadioButton();
    private final JRadioButton jRadioButtonProcessDelete = new JRadioButton();
    private final ButtonGroup buttonGroupProcess = new ButtonGroup();
    private final GridLayout gl_jPanelCenterSouth = new GridLayout();
    /**
     * Empty filler cell in the two-column target grid, so the select button lands beside the
     * second radio button rather than the first.
     */
    private final JLabel label = new JLabel("");
    private final JPanel jPanelPlural = new JPanel();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JButton jButtonHelp = new JButton();
    private final JCheckBox jCheckBoxConditionInnerCircumference = new JCheckBox();
    private final JPanel jPanelIgnoreHidden = new JPanel();
    private final JPanel jPanelConditionInnerCircumference = new JPanel();
    private final JPanel jPanelLengthPolyMin = new JPanel();
    private final JCheckBox jCheckBoxLengthPolyMin = new JCheckBox();
    private final JLabel jLabelLengthPolyMin = new JLabel();
    private final JTextField jTextFieldLengthPolyMin = new JTextField();

    /**
     * Construct the dialog
     */
    public CommonQueryDialog(String title, String[] fileNamesTarget, JFrame jFrame, AppMediator appMediator) {
        setTitle(title);
        this.jFrame = jFrame;
        this.appMediator = appMediator;
        this.fileNamesTarget = fileNamesTarget;
        try {
            // An exception here is only printed, and construction goes on to load settings into
            // whatever components were built.
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Loads settings from the default file and creates listSelectionDialogTarget; until this
        // returns, the select button has no sub-dialog to show.
        updateIni(true, null);
    }

    /**
     * Component initialization
     *
     * @throws java.lang.Exception
     */
    private void jbInit() throws Exception {
        jButtonOk.setText("OK");
        jButtonOk.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                processButtonOk();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                processButtonCancel();
            }
        });
        // Closing from the window frame disposes without calling processButtonCancel, so isOK
        // keeps its prior value, which is false after construction or initialize.
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Modal, so a caller's setVisible(true) returns only after OK, Cancel or a window close
        // has disposed the dialog, and the getters can be read at that point.
        this.setModal(true);
        // Starts disabled to match the default selection of all files; updateEnabled keeps it in
        // step with the target radio buttons afterwards.
        jButtonSelectTarget.setEnabled(false);
        jButtonSelectTarget.setText("選択...");
        jButtonSelectTarget.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                processButtonSelectTarget();
            }
        });
        jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
        jPanelTarget.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING,
                TitledBorder.TOP, null, null));
        jRadioButtonTargetAll.setSelected(true);
        jRadioButtonTargetAll.setText("すべてのファイル");
        jRadioButtonTargetAll.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                updateEnabled();
            }
        });
        jRadioButtonTargetSelect.setText("ファイルで指定");
        jRadioButtonTargetSelect.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                updateEnabled();
            }
        });
        jPanelCenterSouth.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING,
                TitledBorder.TOP, null, null));
        jPanelCenterSouth.setLayout(gl_jPanelCenterSouth);
        // Listing is the default choice, so a dialog with no saved settings never starts in delete
        // mode.
        jRadioButtonProcessListup.setSelected(true);
        jRadioButtonProcessListup.setText("リストアップ");
        jRadioButtonProcessDelete.setText("削除");
        gl_jPanelCenterSouth.setColumns(1);
        gl_jPanelCenterSouth.setRows(2);
        jPanelCenterSouth.add(jRadioButtonProcessListup, null);
        jPanelCenterSouth.add(jRadioButtonProcessDelete, null);
        buttonGroupTarget.add(jRadioButtonTargetAll);
        buttonGroupTarget.add(jRadioButtonTargetSelect);
        // Seven rows, one for each condition panel added below: hidden lines, plural parts,
        // CD_KUBUN, CD_HOJYO, vertex count, inner circumference and line length, in that order.
        jPanelCondition.setLayout(new GridLayout(7, 1, 0, 0));
        jPanelIgnoreHidden.setBorder(
                new TitledBorder(null, "条件", TitledBorder.LEADING, TitledBorder.TOP,
                        null, null));
        jPanelCondition.add(jPanelIgnoreHidden);
        jPanelIgnoreHidden.setLayout(new GridLayout(1, 0, 0, 0));
        jPanelIgnoreHidden.add(jCheckBoxIgnoreHidden);
        jCheckBoxIgnoreHidden.setText("陰線(IFLAG=1)は対象外");
        jPanelPlural.setBorder(
                new TitledBorder(null, "条件", TitledBorder.LEADING, TitledBorder.TOP,
                        null, null));
        jPanelCondition.add(jPanelPlural);
        jPanelPlural.setLayout(new GridLayout(0, 2, 0, 0));
        jPanelPlural.add(jCheckBoxPluralPart);
        jCheckBoxPluralPart.setText("複数のパートがある");
        jPanelPlural.add(jCheckBoxPluralOuter);
        jCheckBoxPluralOuter.setText("ポリゴンで複数の外周がある");
        // Only the plural-part box drives the outer-ring box's enabled state, and isPluralOuter
        // depends on that state.
        jCheckBoxPluralPart.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                updateEnabled();
            }
        });
        jTextFieldCD_KUBUN.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldCD_KUBUN.setText("6101");
        jLabelCD_KUBUN.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelCD_KUBUN.setText("CD_KUBUN=");
        jPanelCD_KUBUN.setBorder(new TitledBorder(null, "条件", TitledBorder.LEADING,
                TitledBorder.TOP, null, null));
        jPanelCD_KUBUN.setLayout(new GridLayout(0, 4, 0, 0));
        jPanelCD_KUBUN.add(jCheckBoxCD_KUBUN);
        jCheckBoxCD_KUBUN.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                updateEnabled();
            }
        });
        jCheckBoxCD_KUBUN.setText("CD_KUBUNの値");
        jPanelCD_KUBUN.add(jLabelCD_KUBUN);
        jPanelCD_KUBUN.add(jTextFieldCD_KUBUN);
        jPanelCondition.add(jPanelCD_KUBUN);
        jPanelCD_HOJYO.setBorder(new TitledBorder(null, "条件", TitledBorder.LEADING,
                TitledBorder.TOP, null, null));
        jLabelCD_HOJYO.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelCD_HOJYO.setText("CD_HOJYO=");
        jTextFieldCD_HOJYO.setText("11");
        jTextFieldCD_HOJYO.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanelCD_HOJYO.setLayout(new GridLayout(0, 4, 0, 0));
        jPanelCD_HOJYO.add(jCheckBoxCD_HOJYO);
        jCheckBoxCD_HOJYO.setText("CD_HOJYOの値");
        jCheckBoxCD_HOJYO.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                updateEnabled();
            }
        });
        jPanelCD_HOJYO.add(jLabelCD_HOJYO);
        jPanelCD_HOJYO.add(jTextFieldCD_HOJYO);
        jPanelCondition.add(jPanelCD_HOJYO);
        jPanelVertex.setBorder(new TitledBorder(null, "条件", TitledBorder.LEADING,
                TitledBorder.TOP, null, null));
        jPanelVertex.setLayout(gridLayout1);
        jRadioButtonVertex2Only.setSelected(true);
        jRadioButtonVertex2Only.setText("２点のみ");
        jRadioButtonVertex3Over.setActionCommand("jRadioButtonVertex3Over");
        jRadioButtonVertex3Over.setText("３点以上");
        jRadioButtonVertex7Over.setText("７点以上");
        // Zero rows with four columns keeps the vertex check box and its three choices on a single
        // row.
        gridLayout1.setColumns(4);
        gridLayout1.setRows(0);
        jPanelVertex.add(jCheckBoxVertexCheck);
        jCheckBoxVertexCheck.setText("点数");
        jCheckBoxVertexCheck.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                updateEnabled();
            }
        });
        jPanelVertex.add(jRadioButtonVertex2Only, null);
        jPanelVertex.add(jRadioButtonVertex3Over, null);
        jPanelVertex.add(jRadioButtonVertex7Over, null);
        buttonGroupVertex.add(jRadioButtonVertex2Only);
        buttonGroupVertex.add(jRadioButtonVertex3Over);
        buttonGroupVertex.add(jRadioButtonVertex7Over);
        jPanelCondition.add(jPanelVertex);
        jPanelCenter.setLayout(new BorderLayout(0, 0));
        jPanelTarget.setLayout(new GridLayout(0, 2, 0, 0));
        jPanelTarget.add(jRadioButtonTargetAll);
        jPanelTarget.add(label);
        jPanelTarget.add(jRadioButtonTargetSelect);
        jPanelTarget.add(jButtonSelectTarget);
        // The target choice sits at the top and the condition grid fills the middle; the process
        // choice is added at the bottom at the end of this method.
        jPanelCenter.add(jPanelTarget, BorderLayout.NORTH);
        jPanelCenter.add(jPanelCondition, BorderLayout.CENTER);
        jPanelConditionInnerCircumference.setBorder(
                new TitledBorder(null, "条件", TitledBorder.LEADING, TitledBorder.TOP,
                        null, null));
        jPanelCondition.add(jPanelConditionInnerCircumference);
        jPanelConditionInnerCircumference.setLayout(new GridLayout(1, 0, 0, 0));
        jPanelConditionInnerCircumference.add(jCheckBoxConditionInnerCircumference);
        jCheckBoxConditionInnerCircumference.setText("内周（点列の順序が反時計回りのポリゴン）");
        jPanelLengthPolyMin.setBorder(
                new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポリライン・ポリゴンの線の長さ（二次元）（メートル）",
                        TitledBorder.LEADING, TitledBorder.TOP, null,
                        new Color(0, 0, 0)));
        jPanelCondition.add(jPanelLengthPolyMin);
        jPanelLengthPolyMin.setLayout(new GridLayout(0, 4, 0, 0));
        jCheckBoxLengthPolyMin.setText("長さ");
        jPanelLengthPolyMin.add(jCheckBoxLengthPolyMin);
        jTextFieldLengthPolyMin.setText("1.0");
        jTextFieldLengthPolyMin.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanelLengthPolyMin.add(jTextFieldLengthPolyMin);
        jLabelLengthPolyMin.setText("メートル以下");
        jLabelLengthPolyMin.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelLengthPolyMin.add(jLabelLengthPolyMin);
        this.getContentPane().setLayout(new BorderLayout(0, 0));
        jPanelSouth.add(jButtonOk, null);
        jPanelSouth.add(jButtonCancel, null);
        getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
        jButtonInitSave.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                processInitSave();
            }
        });
        jButtonInitSave.setText("設定を保存");
        jPanelSouth.add(jButtonInitSave);
        jButtonInitOpen.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                processInitOpen();
            }
        });
        jButtonInitOpen.setText("設定を開く");
        jPanelSouth.add(jButtonInitOpen);
        jButtonHelp.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                // The fixed key selects this dialog's help entry regardless of the title passed to
                // the constructor.
                DialogHelp.processHelp("CommonQueryDialog");
            }
        });
        jButtonHelp.setText("ヘルプ");
        jPanelSouth.add(jButtonHelp);
        this.getContentPane().add(jPanelCenter);
        buttonGroupProcess.add(jRadioButtonProcessDelete);
        buttonGroupProcess.add(jRadioButtonProcessListup);
        jPanelCenter.add(jPanelCenterSouth, BorderLayout.SOUTH);
    }

    /**
     * 設定の読み込み・保存
     *
     * @param load true なら読み込み、false なら保存
     * @param file null なら既定のファイル
     */
    public void updateIni(boolean load, File file) {
        // The dialog title is passed as the settings name, both here and to the sub-dialog created
        // on load.
        DialogInit init = new DialogInit(this.getTitle());
        // On load the file is read before any component is touched, so the updateIni calls below
        // copy values from it into the components; on save they copy the other way, and the file
        // is written only after all of them.
        if (load) {
            if (file == null) {
                init.readFile();
            } else {
                init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        // Target radio buttons are keyed by their visible text and the CD text fields by their
        // label text, so changing that text changes the key handed to DialogInit; the
        // inner-circumference and line-length components pass fixed names instead.
        init.updateIni(jRadioButtonTargetAll, jRadioButtonTargetAll.getText(), load);
        init.updateIni(jRadioButtonTargetSelect, jRadioButtonTargetSelect.getText(), load);
        init.updateIni(jCheckBoxPluralPart, load);
        init.updateIni(jCheckBoxPluralOuter, load);
        init.updateIni(jCheckBoxIgnoreHidden, load);
        init.updateIni(jCheckBoxCD_KUBUN, load);
        init.updateIni(jTextFieldCD_KUBUN, jLabelCD_KUBUN.getText(), load);
        init.updateIni(jCheckBoxCD_HOJYO, load);
        init.updateIni(jTextFieldCD_HOJYO, jLabelCD_HOJYO.getText(), load);
        init.updateIni(jCheckBoxVertexCheck, load);
        init.updateIni(jRadioButtonVertex2Only, load);
        init.updateIni(jRadioButtonVertex3Over, load);
        init.updateIni(jRadioButtonVertex7Over, load);
        init.updateIni(jCheckBoxConditionInnerCircumference, "jCheckBoxConditionInnerCircumference",
                load);
        init.updateIni(jCheckBoxLengthPolyMin, "jCheckBoxLengthPolyMin", load);
        init.updateIni(jTextFieldLengthPolyMin, "jTextFieldLengthPolyMin", load);
        init.updateIni(jRadioButtonProcessListup, load);
        init.updateIni(jRadioButtonProcessDelete, load);
        // When saving, the sub-dialog's selection is stored under KEY_STRING_TARGET before the
        // file is written.
        if (!load) {
            CommonUtil.updateIniListSelectionDialog(init, load, this.listSelectionDialogTarget,
                    this.fileNamesTarget, KEY_STRING_TARGET);
            if (file == null) {
                init.saveFile();
            } else {
                init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            // Each load builds a new sub-dialog, so any earlier selection is dropped and replaced
            // by what the loaded settings supply.
            this.listSelectionDialogTarget =
                    new ListSelectionDialog(this.getTitle(), false);
            CommonUtil.updateIniListSelectionDialog(init, load, this.listSelectionDialogTarget,
                    this.fileNamesTarget, KEY_STRING_TARGET);
            // Packed and centred once here; processButtonSelectTarget only refills and shows it.
            listSelectionDialogTarget.pack();
            listSelectionDialogTarget.setLocationToCenter(jFrame);
            // Recomputes every dependent enabled state from the selections just loaded, so for
            // example a loaded CD_KUBUN check enables its label and field at once.
            updateEnabled();
        }
    }

    /**
     * Derives each dependent control's enabled state from the check box or radio button that
     * governs it; it keeps no state, so calling it again after any change gives the same result.
     */
    private void updateEnabled() {
        this.jButtonSelectTarget.setEnabled(this.jRadioButtonTargetSelect.isSelected());
        // A disabled outer-ring box also makes isPluralOuter return false, whatever its check mark
        // shows.
        jCheckBoxPluralOuter.setEnabled(jCheckBoxPluralPart.isSelected());
        jLabelCD_KUBUN.setEnabled(jCheckBoxCD_KUBUN.isSelected());
        this.jTextFieldCD_KUBUN.setEnabled(jCheckBoxCD_KUBUN.isSelected());
        jLabelCD_HOJYO.setEnabled(jCheckBoxCD_HOJYO.isSelected());
        this.jTextFieldCD_HOJYO.setEnabled(jCheckBoxCD_HOJYO.isSelected());
        this.jRadioButtonVertex2Only.setEnabled(this.jCheckBoxVertexCheck.isSelected());
        this.jRadioButtonVertex3Over.setEnabled(this.jCheckBoxVertexCheck.isSelected());
        this.jRadioButtonVertex7Over.setEnabled(this.jCheckBoxVertexCheck.isSelected());
    }

    /**
     * Prepares the instance for reuse: the new list is what processButtonSelectTarget hands to the
     * sub-dialog next time, and isOK false means a later window close reads as not accepted;
     * selections already in the sub-dialog are left as they are.
     */
    public void initialize(String[] fileNamesTarget) {
        this.fileNamesTarget = fileNamesTarget;
        this.isOK = false;
    }

    /**
     * Stops at the first failing check and returns false, so the user sees one problem at a time;
     * a condition whose check box is clear is not validated at all.
     */
    private boolean checkValid() {
        if (this.jRadioButtonTargetSelect.isSelected()) {
            // A missing sub-dialog counts as nothing selected.
            if (listSelectionDialogTarget == null
                    || listSelectionDialogTarget.getSelectedCount() == 0) {
                JOptionPane.showMessageDialog(jFrame, "対象のファイルが選択されていません", this.getTitle(),
                        JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }
        if (jCheckBoxCD_KUBUN.isSelected()) {
            if (!SwingUtil.checkInt(getTitle(), jLabelCD_KUBUN, this.jTextFieldCD_KUBUN, true)) {
                return false;
            }
        }
        if (jCheckBoxCD_HOJYO.isSelected()) {
            if (!SwingUtil.checkInt(getTitle(), jLabelCD_HOJYO, this.jTextFieldCD_HOJYO, true)) {
                return false;
            }
        }
        return true;
    }

    public boolean isOK() {
        return isOK;
    }

    boolean isFileAllTarget() {
        return this.jRadioButtonTargetAll.isSelected();
    }

    /**
     * Returns the sub-dialog's selection without consulting isFileAllTarget, so it is meaningful
     * only when that returns false; null only when no sub-dialog exists.
     */
    Object[] getSelectedFileNamesTarget() {
        if (listSelectionDialogTarget != null) {
            return listSelectionDialogTarget.getSelectedValues();
        } else {
            return null;
        }
    }

    boolean isCD_KUBUN() {
        return this.jCheckBoxCD_KUBUN.isSelected();
    }

    boolean isCD_HOJYO() {
        return this.jCheckBoxCD_HOJYO.isSelected();
    }

    boolean isPluralPart() {
        return this.jCheckBoxPluralPart.isSelected();
    }

    /**
     * Example: outer-ring checked, then plural-part unchecked; updateEnabled disables the outer
     * box, and this returns false even though isSelected would still be true.
     */
    boolean isPluralOuter() {
        if (this.jCheckBoxPluralOuter.isEnabled()) {
            return this.jCheckBoxPluralOuter.isSelected();
        } else {
            return false;
        }
    }

    boolean isIgnoreHidden() {
        return this.jCheckBoxIgnoreHidden.isSelected();
    }

    /**
     * Reads the field text at call time; checkValid vets it only when isCD_KUBUN is true.
     */
    int getCD_KUBUN() {
        return StringUtil.parseInt(this.jTextFieldCD_KUBUN.getText());
    }

    /**
     * Like getCD_KUBUN, the text is vetted by checkValid only when isCD_HOJYO is true.
     */
    int getCD_HOJYO() {
        return StringUtil.parseInt(this.jTextFieldCD_HOJYO.getText());
    }

    boolean isVertexCheck() {
        return this.jCheckBoxVertexCheck.isSelected();
    }

    boolean isVertex2Only() {
        return this.jRadioButtonVertex2Only.isSelected();
    }

    boolean isVertex3Over() {
        return this.jRadioButtonVertex3Over.isSelected();
    }

    boolean isVertex7Over() {
        return this.jRadioButtonVertex7Over.isSelected();
    }

    boolean isConditionInnerCircumference() {
        return this.jCheckBoxConditionInnerCircumference.isSelected();
    }

    boolean isLengthPolyMin() {
        return this.jCheckBoxLengthPolyMin.isSelected();
    }

    /**
     * @return 入力が空なら -1
     */
    double getLengthPolyMin() {
        // Returns -1 for an empty field; any other text, such as the default "1.0", goes to
        // StringUtil.parseDouble.
        String s = this.jTextFieldLengthPolyMin.getText();
        if (s == null || s.length() == 0) {
            return -1;
        }
        return StringUtil.parseDouble(s);
    }

    boolean isProcessListup() {
        return jRadioButtonProcessListup.isSelected();
    }

    boolean isProcessDelete() {
        return jRadioButtonProcessDelete.isSelected();
    }

    /**
     * 親フレームの中央に表示
     *
     * @param frame
     */
    public void setLocationToCenter(javax.swing.JFrame frame) {
        // Centres on the parent frame, then clamps to the screen; both use the dialog's current
        // size, so it should be sized (packed) first.
        Dimension d = this.getSize();
        Dimension pd = frame.getSize();
        Dimension ad = this.getToolkit().getScreenSize();
        Point p = frame.getLocation();
        // Offsets the frame origin by half the size difference; e.g. a frame at (100,100) sized
        // 800x600 and a 400x300 dialog give (300,250).
        p.translate((pd.width - d.width) / 2, (pd.height - d.height) / 2);
        // 画面からはみ出さないようにする
        p.x = Math.max(0, Math.min(p.x, ad.width - this.getSize().width));
        p.y = Math.max(0, Math.min(p.y, ad.height - this.getSize().height));
        this.setLocation(p.x, p.y);
    }

    /**
     * Invalid input or a declined delete returns with the dialog still open and nothing saved;
     * only after both pass are settings written and isOK set, before dispose, so the caller sees
     * true once setVisible returns.
     */
    public void processButtonOk() {
        if (!checkValid()) {
            return;
        }
        if (this.jRadioButtonProcessDelete.isSelected()) {
            if (JOptionPane.showConfirmDialog(this, "該当するパートを削除します", this.getTitle(),
                    JOptionPane.OK_CANCEL_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
        }
        // Writes to the default file that the constructor loads, so accepted choices become the
        // defaults for the next dialog built.
        updateIni(false, null);
        isOK = true;
        this.dispose();
    }

    /**
     * Nothing is written to the default file, so the next dialog built starts from the last
     * accepted or explicitly saved settings.
     */
    public void processButtonCancel() {
        isOK = false;
        this.dispose();
    }

    /**
     * Writes to a user-chosen file only; the default file and isOK are untouched, and nothing
     * happens when no file is returned.
     */
    private void processInitSave() {
        File file = DialogInit.getFileSave(this.getTitle(), this);
        if (file != null) {
            updateIni(false, file);
        }
    }

    /**
     * Loading a chosen file goes through updateIni, which also replaces the sub-dialog and
     * refreshes enabled states.
     */
    private void processInitOpen() {
        File file = DialogInit.getFileOpen(this.getTitle(), this);
        if (file != null) {
            updateIni(true, file);
        }
    }

    /**
     * 対象ファイル選択ダイアログを表示
     */
    private void processButtonSelectTarget() {
        // Null when no load through updateIni has completed; the click is then only logged.
        if (listSelectionDialogTarget == null) {
            ErrorLog.println("jButtonSelectTarget_actionPerformed null listSelectionDialogTarget");
            return;
        }
        // Refilled with the current fileNamesTarget on every click, so a list passed to initialize
        // shows up here.
        listSelectionDialogTarget.initialize(fileNamesTarget, true);
        listSelectionDialogTarget.setVisible(true);
    }
}
