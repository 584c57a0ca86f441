/*
 * Modal Swing dialog that gathers the parameters of a sphere-based LAS noise filter: an input file
 * or folder, a search radius, the neighbour count at which a point is not treated as noise, an
 * optional area file with an inside/outside choice, a plane rectangular coordinate system number,
 * and two output paths. The constructor builds the controls, fills the coordinate combo box and
 * then loads saved settings through DialogInit, keyed by each control's name. updateEnabled keeps
 * dependent fields and buttons enabled only while their checkbox or radio choice is on. OK checks
 * the input path, saves the settings to the standard file, sets isOK and disposes, after which the
 * getters turn control state into typed values with fallbacks.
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
import javax.swing.JCheckBox;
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
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * LASフィルター(ノイズ除去５)ダイアログ。
 */
class LASFilteringNoise5Dialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * メニュー名称
     */
    private String menuName;

    /**
     * クラス名(動作名称)
     */
    private String classNameAction;


    /**
     * Set to true only by processButtonOK after validation and saving succeed; Cancel and
     * initialize set it back to false.
     */
    private boolean isOK;

    /**
     * Supplies the land frame used as parent for the file choosers and the land report passed when
     * reading or writing a named settings file.
     */
    private AppMediator appMediator;

    /**
     * Filled by SwingUtil in the constructor; getCoordSystemNumber maps its zero-based index to a
     * system number by adding one.
     */
    private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();


    /**
     * Input LAS path or folder; the only field that checkValid inspects before OK is accepted.
     */
    private final JTextField jTextFieldOpenLas = new JTextField();



    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JButton jButtonOpenLas = new JButton();
    private final JPanel jPanelOpenLas = new JPanel();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final BorderLayout bl_jPanelOpenLas = new BorderLayout();
    private final JPanel jPanelFileOrFolder = new JPanel();
    /**
     * The file/folder mode is read at click time by the input and both output chooser buttons, and
     * by isFileOrFolderFile.
     */
    private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
    private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
    private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
    private final JButton jButtonHelp = new JButton();
    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelSaveLasTarget = new JPanel();
    private final JTextField jTextFieldSaveLasTarget = new JTextField();
    private final JButton jButtonSaveLasTarget = new JButton();
    /**
     * Spacer labels each take one cell of the center grid, giving an empty row between groups.
     */
    private final JLabel jLabelSpace0 = new JLabel("");
    private final JLabel jLabelSpace1 = new JLabel("");
    private final JPanel jPanelSaveLasOthers = new JPanel();
    private final JTextField jTextFieldSaveLasOthers = new JTextField();
    private final JButton jButtonSaveLasOthers = new JButton();
    /**
     * When unchecked, getSaveLasOthers returns null and updateEnabled disables the matching path
     * field and button.
     */
    private final JCheckBox jCheckBoxSaveLasOthers = new JCheckBox("");
    private final JPanel jPanelCountNotNoise = new JPanel();
    private final JRadioButton jRadioButtonCountNotNoise02 = new JRadioButton();
    private final JRadioButton jRadioButtonCountNotNoise01 = new JRadioButton();
    private final ButtonGroup buttonGroupCountNotNoise = new ButtonGroup();
    private final JPanel jPanelRadiusSphere = new JPanel();
    private final JTextField jTextFieldSpherRadius = new JTextField();
    private final JRadioButton jRadioButtonCountNotNoise03 = new JRadioButton();
    private final JRadioButton jRadioButtonCountNotNoise04 = new JRadioButton();
    private final JRadioButton jRadioButtonCountNotNoise05 = new JRadioButton();
    private final JRadioButton jRadioButtonCountNotNoise06 = new JRadioButton();
    private final JRadioButton jRadioButtonCountNotNoise07 = new JRadioButton();
    private final JRadioButton jRadioButtonCountNotNoise08 = new JRadioButton();
    private final JRadioButton jRadioButtonCountNotNoise09 = new JRadioButton();
    /**
     * The tenth count choice; selecting it makes getCountNotNoise read the number from
     * jTextFieldCountNoiseSpecify.
     */
    private final JRadioButton jRadioButtonCountNotNoiseSpecify = new JRadioButton();
    private final JTextField jTextFieldCountNoiseSpecify = new JTextField();
    private final JLabel jLabelSpace2 = new JLabel("");
    private final JPanel jPanelOpenAny = new JPanel();
    private final JTextField jTextFieldOpenAny = new JTextField();
    /**
     * Enables the area-file path; when unchecked getOpenAny returns an empty string whatever the
     * field holds.
     */
    private final JCheckBox jCheckBoxOpenAny = new JCheckBox();
    private final JButton jButtonOpenAny = new JButton();
    private final JPanel jPanelCoordSystemNumber = new JPanel();
    /**
     * Holds the inside/outside radio pair that decides which side of the polygon is filtered.
     */
    private final JPanel panel = new JPanel();
    private final JRadioButton jRadioButtonTargetInside = new JRadioButton("ポリゴンの内側");
    private final JRadioButton jRadioButtonTargetIOutside = new JRadioButton("ポリゴンの外側");
    private final ButtonGroup buttonGroupTarget = new ButtonGroup();


    /**
     * Builds the controls first, then fills the coordinate combo box, then loads settings; the
     * combo must have its items before a saved selection can be applied to it.
     */
    LASFilteringNoise5Dialog(String menuName, String classNameAction, File ini, AppMediator appMediator) {

        this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

        this.menuName = menuName;
        this.classNameAction = classNameAction;

        this.appMediator = appMediator;

        // An exception while building the layout is printed and construction continues, so the
        // combo box and settings loading still run.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 平面直角座標系番号のコンボボックス
        SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

        // 設定の読み込み
        updateIni(true, ini);
    }

    /**
     * Creates every control, wires its listener and adds it to jPanelCenter or jPanelSouth; rows
     * appear in the order of the add calls, not the order the panels are configured.
     */
    private void jbInit() throws Exception {

        jTextFieldSpherRadius.setHorizontalAlignment(SwingConstants.RIGHT);
        // The field starts at 0.05 m, while getSphereRadius falls back to 0.1 only for an empty or
        // non-positive entry.
        jTextFieldSpherRadius.setText("0.05");
        jTextFieldSpherRadius.setColumns(10);
        // Twelve rows match the twelve children added below: five panels, a spacer, three panels,
        // a spacer and two output panels, in that order.
        jPanelCenter.setLayout(new GridLayout(12, 0, 0, 0));
        jButtonOK.setText("OK");
        // OK goes through processButtonOK, which may refuse to close if checkValid fails.
        jButtonOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processButtonOK();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processButtonCancel();
            }
        });
        // Modal, so showing the dialog blocks the calling thread until dispose is called by OK or
        // Cancel.
        this.setModal(true);
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processButtonInitSave();
            }
        });
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processButtonInitOpen();
            }
        });
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);

        jPanelCenter.add(jPanelFileOrFolder);
        jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
        // File mode is the default until saved settings override it.
        jRadioButtonFileOrFolderFile.setSelected(true);
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonOpenLas.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The mode is read when the button is clicked, so switching the radio later
                // affects the next selection.
                boolean isFile = jRadioButtonFileOrFolderFile.isSelected();
                DialogOpen.selectOpenLas(isFile, jTextFieldOpenLas, 0, appMediator.getLandFrame());
            }
        });
        jButtonOpenLas.setText("選択...");
        jPanelCenter.add(jPanelOpenLas);
        jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)　入力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelOpenLas.setLayout(bl_jPanelOpenLas);
        jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
        jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
        jButtonHelp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The help topic key is the class name string, so renaming the class does not
                // change the help page looked up.
                DialogHelp.processHelp("LASFilteringNoise5Dialog");
            }
        });
        jButtonHelp.setText("ヘルプ");
        jPanelSouth.add(jButtonHelp);

        jPanelCenter.add(jLabelSpace0);

        jPanelRadiusSphere.setBorder(new TitledBorder(null, "検索範囲の球の半径（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelRadiusSphere);
        // With zero rows and five columns the single text field gets one fifth of the panel width.
        jPanelRadiusSphere.setLayout(new GridLayout(0, 5, 0, 0));
        jPanelRadiusSphere.add(jTextFieldSpherRadius);
        jPanelCountNotNoise.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "球内の他のポイント数（ノイズと判定しないポイント数）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelCountNotNoise);
        GridLayout gl_jPanelCountNotNoise = new GridLayout();
        // Eleven columns in one row: nine numbered radios, the 指定 radio and its text field.
        gl_jPanelCountNotNoise.setColumns(11);
        gl_jPanelCountNotNoise.setRows(0);
        jPanelCountNotNoise.setLayout(gl_jPanelCountNotNoise);
        buttonGroupCountNotNoise.add(jRadioButtonCountNotNoise01);
        // Each count radio calls updateEnabled so the specify text field is enabled only while 指定
        // is selected.
        jRadioButtonCountNotNoise01.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        // Count 1 is the default choice before settings load.
        jRadioButtonCountNotNoise01.setSelected(true);
        jRadioButtonCountNotNoise01.setText("1");
        jPanelCountNotNoise.add(jRadioButtonCountNotNoise01);
        buttonGroupCountNotNoise.add(jRadioButtonCountNotNoise02);
        jRadioButtonCountNotNoise02.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jRadioButtonCountNotNoise02.setText("2");
        jPanelCountNotNoise.add(jRadioButtonCountNotNoise02);
        buttonGroupCountNotNoise.add(jRadioButtonCountNotNoise03);
        jRadioButtonCountNotNoise03.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jRadioButtonCountNotNoise03.setText("3");
        jPanelCountNotNoise.add(jRadioButtonCountNotNoise03);
        buttonGroupCountNotNoise.add(jRadioButtonCountNotNoise04);
        jRadioButtonCountNotNoise04.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jRadioButtonCountNotNoise04.setText("4");
        jPanelCountNotNoise.add(jRadioButtonCountNotNoise04);
        buttonGroupCountNotNoise.add(jRadioButtonCountNotNoise05);
        jRadioButtonCountNotNoise05.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jRadioButtonCountNotNoise05.setText("5");
        jPanelCountNotNoise.add(jRadioButtonCountNotNoise05);
        buttonGroupCountNotNoise.add(jRadioButtonCountNotNoise06);
        jRadioButtonCountNotNoise06.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jRadioButtonCountNotNoise06.setText("6");
        jPanelCountNotNoise.add(jRadioButtonCountNotNoise06);
        buttonGroupCountNotNoise.add(jRadioButtonCountNotNoise07);
        jRadioButtonCountNotNoise07.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jRadioButtonCountNotNoise07.setText("7");
        jPanelCountNotNoise.add(jRadioButtonCountNotNoise07);
        buttonGroupCountNotNoise.add(jRadioButtonCountNotNoise08);
        jRadioButtonCountNotNoise08.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jRadioButtonCountNotNoise08.setText("8");
        jPanelCountNotNoise.add(jRadioButtonCountNotNoise08);
        buttonGroupCountNotNoise.add(jRadioButtonCountNotNoise09);
        jRadioButtonCountNotNoise09.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jRadioButtonCountNotNoise09.setText("9");
        jPanelCountNotNoise.add(jRadioButtonCountNotNoise09);
        buttonGroupCountNotNoise.add(jRadioButtonCountNotNoiseSpecify);
        jRadioButtonCountNotNoiseSpecify.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jRadioButtonCountNotNoiseSpecify.setText("指定");
        jPanelCountNotNoise.add(jRadioButtonCountNotNoiseSpecify);
        // Default count 10, used only when 指定 is selected and the text parses as an integer.
        jTextFieldCountNoiseSpecify.setText("10");
        jTextFieldCountNoiseSpecify.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldCountNoiseSpecify.setColumns(10);
        jPanelCountNotNoise.add(jTextFieldCountNoiseSpecify);
        jPanelCenter.add(jLabelSpace1);
        // Two columns place the file and folder radios side by side.
        jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
        jPanelSaveLasTarget.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)　出力　フィルタリング", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelSaveLasTarget.setLayout(new BorderLayout());
        jTextFieldSaveLasTarget.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveLasTarget.add(jTextFieldSaveLasTarget, BorderLayout.CENTER);
        jButtonSaveLasTarget.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The output target chooser follows the same file/folder mode as the input.
                boolean isFile = jRadioButtonFileOrFolderFile.isSelected();
                DialogSave.selectSaveLas(isFile, jTextFieldSaveLasTarget, appMediator.getLandFrame());
            }
        });
        jPanelOpenAny.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ノイズ除去するポイントの範囲を指定するファイル（DXFファイル、シェープファイル、kml・kmz）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelOpenAny);
        jPanelOpenAny.setLayout(new BorderLayout());
        jTextFieldOpenAny.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOpenAny.add(jTextFieldOpenAny, BorderLayout.CENTER);
        // Toggling the area checkbox enables or disables its path field and chooser button.
        jCheckBoxOpenAny.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelOpenAny.add(jCheckBoxOpenAny, BorderLayout.WEST);
        jButtonOpenAny.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The area file is always chosen as a single file, independent of the file/folder
                // mode.
                boolean isFile = true;
                DialogOpen.selectOpenAny(isFile, jTextFieldOpenAny, appMediator.getLandFrame());
            }
        });
        jButtonOpenAny.setText("選択...");
        jPanelOpenAny.add(jButtonOpenAny, BorderLayout.EAST);
        jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelCoordSystemNumber);
        jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
        jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
        panel.setBorder(new TitledBorder(null, "ノイズ除去の対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenter.add(panel);
        panel.setLayout(new GridLayout(0, 2, 0, 0));
        buttonGroupTarget.add(jRadioButtonTargetInside);
        // Inside is the default target; the group keeps exactly one of the pair selected.
        jRadioButtonTargetInside.setSelected(true);
        panel.add(jRadioButtonTargetInside);
        buttonGroupTarget.add(jRadioButtonTargetIOutside);
        panel.add(jRadioButtonTargetIOutside);
        jPanelCenter.add(jLabelSpace2);
        jButtonSaveLasTarget.setText("選択...");
        jPanelSaveLasTarget.add(jButtonSaveLasTarget, BorderLayout.EAST);
        // Configured earlier but added here, so the filtering output becomes the eleventh row,
        // after the third spacer.
        jPanelCenter.add(jPanelSaveLasTarget);
        jPanelSaveLasOthers.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)出力　フィルタリング以外", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveLasOthers);
        jPanelSaveLasOthers.setLayout(new BorderLayout());
        // Pressing Enter in this path field re-runs updateEnabled, which does not depend on the
        // field's text.
        jTextFieldSaveLasOthers.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jTextFieldSaveLasOthers.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveLasOthers.add(jTextFieldSaveLasOthers, BorderLayout.CENTER);
        jButtonSaveLasOthers.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean isFile = jRadioButtonFileOrFolderFile.isSelected();
                DialogSave.selectSaveLas(isFile, jTextFieldSaveLasOthers, appMediator.getLandFrame());
            }
        });
        jButtonSaveLasOthers.setText("選択...");
        jPanelSaveLasOthers.add(jButtonSaveLasOthers, BorderLayout.EAST);
        jPanelSaveLasOthers.add(jCheckBoxSaveLasOthers, BorderLayout.WEST);
        jCheckBoxSaveLasOthers.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        // Checked by default; its enable effect on the path controls is applied when updateIni
        // loads settings and calls updateEnabled.
        jCheckBoxSaveLasOthers.setSelected(true);
        // The center grid fills the dialog and the button row sits at the bottom.
        this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
    }

    /**
     * 設定の読み込み・保存
     *
     * @param isLoad trueのとき読み込み、falseのとき保存
     * @param ini 設定ファイル。nullのときは標準の設定ファイル
     */
    void updateIni(boolean isLoad, File ini) {

        // A fresh DialogInit per call, scoped by menu name and action class name, so each menu
        // keeps its own settings section.
        DialogInit dialogIni = new DialogInit(menuName, classNameAction);

        // On load the file is read before the controls are updated so the per-control calls below
        // copy stored values into them.
        if (isLoad) {
            if (ini == null) {
                dialogIni.readFile();
            } else {
                dialogIni.readFile(ini.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        // Each control is bound to a fixed key string; a key must stay the same between versions
        // of the settings file or the stored value is no longer restored.
        dialogIni.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isLoad);
        dialogIni.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isLoad);
        dialogIni.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isLoad);
        dialogIni.updateIni(jTextFieldSpherRadius, "jTextFieldSpherRadius", isLoad);
        dialogIni.updateIni(jRadioButtonCountNotNoise01, "jRadioButtonCountNotNoise01", isLoad);
        dialogIni.updateIni(jRadioButtonCountNotNoise02, "jRadioButtonCountNotNoise02", isLoad);
        dialogIni.updateIni(jRadioButtonCountNotNoise03, "jRadioButtonCountNotNoise03", isLoad);
        dialogIni.updateIni(jRadioButtonCountNotNoise04, "jRadioButtonCountNotNoise04", isLoad);
        dialogIni.updateIni(jRadioButtonCountNotNoise05, "jRadioButtonCountNotNoise05", isLoad);
        dialogIni.updateIni(jRadioButtonCountNotNoise06, "jRadioButtonCountNotNoise06", isLoad);
        dialogIni.updateIni(jRadioButtonCountNotNoise07, "jRadioButtonCountNotNoise07", isLoad);
        dialogIni.updateIni(jRadioButtonCountNotNoise08, "jRadioButtonCountNotNoise08", isLoad);
        dialogIni.updateIni(jRadioButtonCountNotNoise09, "jRadioButtonCountNotNoise09", isLoad);
        dialogIni.updateIni(jRadioButtonCountNotNoiseSpecify, "jRadioButtonCountNotNoiseSpecify", isLoad);
        dialogIni.updateIni(jTextFieldCountNoiseSpecify, "jTextFieldCountNoiseSpecify", isLoad);
        dialogIni.updateIni(jCheckBoxOpenAny, "jCheckBoxOpenAny", isLoad);
        dialogIni.updateIni(jTextFieldOpenAny, "jTextFieldOpenAny", isLoad);
        dialogIni.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isLoad);
        dialogIni.updateIni(jRadioButtonTargetInside, "jRadioButtonTargetInside", isLoad);
        dialogIni.updateIni(jRadioButtonTargetIOutside, "jRadioButtonTargetIOutside", isLoad);
        dialogIni.updateIni(jTextFieldSaveLasTarget, "jTextFieldSaveLasTarget", isLoad);
        // This checkbox is stored under the key "jCheckBoxRgbMin", not its field name, so that key
        // must be kept to restore previously saved values.
        dialogIni.updateIni(jCheckBoxSaveLasOthers, "jCheckBoxRgbMin", isLoad);
        dialogIni.updateIni(jTextFieldSaveLasOthers, "jTextFieldSaveLasOthers", isLoad);

        // On save the file is written only after every control's value has been collected above.
        if (!isLoad) {
            if (ini == null) {
                dialogIni.saveFile();
            } else {
                dialogIni.saveFile(ini.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {

            // Setting a radio or checkbox programmatically fires no ActionEvent, so the listeners
            // did not run during loading; enable states are refreshed here instead.
            updateEnabled();
        }
    }


    /**
     * Derives enable state from the current selections; it never changes a selection or a text
     * value.
     */
    private void updateEnabled() {

        jTextFieldCountNoiseSpecify.setEnabled(jRadioButtonCountNotNoiseSpecify.isSelected());

        boolean isOthers = jCheckBoxSaveLasOthers.isSelected();
        jTextFieldSaveLasOthers.setEnabled(isOthers);
        jButtonSaveLasOthers.setEnabled(isOthers);

        boolean isAny = jCheckBoxOpenAny.isSelected();
        jTextFieldOpenAny.setEnabled(isAny);
        jButtonOpenAny.setEnabled(isAny);
    }



    /**
     * Resets the result so a reused dialog reports false unless OK is pressed again.
     */
    void initialize() {
        isOK = false;
    }

    boolean isOK() {
        return isOK;
    }

    boolean isFileOrFolderFile() {
        return jRadioButtonFileOrFolderFile.isSelected();
    }

    String getOpenLas() {
        return jTextFieldOpenLas.getText();
    }

    /**
     * Reads the radius in metres, reporting a warning when report is not null. Example: "0.05"
     * returns 0.05, an empty field returns 0.1, and "-1" or "0" returns 0.1 with a warning.
     */
    double getSphereRadius(Reportable report) {

        String str = jTextFieldSpherRadius.getText();
        if (str == null || str.length() == 0) {
            if (report != null) {
                report.report(Reportable.WARNING, "球の半径が入力されていません");
            }
            return 0.1;
        }

        double radius = StringUtil.parseDouble(str);

        // Zero is rejected along with negatives because a sphere of radius zero cannot contain
        // other points.
        if (radius <= 0) {
            if (report != null) {
                report.report(Reportable.WARNING, "球の半径は、正値にして下さい");
            }
            return 0.1;
        }

        return radius;
    }

    /**
     * Returns the value of the first selected radio in order 1 to 9, then the specify field.
     * Example: 指定 with "15" returns 15; 指定 with "" or "abc" falls through, is logged and returns
     * 1.
     */
    int getCountNotNoise() {

        if (jRadioButtonCountNotNoise01.isSelected()) {
            return 1;
        }
        if (jRadioButtonCountNotNoise02.isSelected()) {
            return 2;
        }
        if (jRadioButtonCountNotNoise03.isSelected()) {
            return 3;
        }
        if (jRadioButtonCountNotNoise04.isSelected()) {
            return 4;
        }
        if (jRadioButtonCountNotNoise05.isSelected()) {
            return 5;
        }
        if (jRadioButtonCountNotNoise06.isSelected()) {
            return 6;
        }
        if (jRadioButtonCountNotNoise07.isSelected()) {
            return 7;
        }
        if (jRadioButtonCountNotNoise08.isSelected()) {
            return 8;
        }
        if (jRadioButtonCountNotNoise09.isSelected()) {
            return 9;
        }
        if (jRadioButtonCountNotNoiseSpecify.isSelected()) {
            String str = jTextFieldCountNoiseSpecify.getText();
            if (str != null && str.length() > 0) {
                if (StringUtil.isIntegerNumber(str)) {
                    return StringUtil.parseInt(str);
                }
            }
        }

        // Reached when the specify text is empty or not an integer; the logged fallback is the
        // same as the first radio.
        ErrorLog.println("LASFilteringNoise5Dialog::getCountNotNoise unknown");
        return 1;
    }

    /**
     * Returns the area file path only when its checkbox is on; otherwise, or if the text is null,
     * an empty string, never null.
     */
    String getOpenAny() {

        if (jCheckBoxOpenAny.isSelected()) {
            String str = jTextFieldOpenAny.getText();
            if (str != null) {
                return str;
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Index 0 gives system 1; with no selection JComboBox returns -1, which gives 0.
     */
    int getCoordSystemNumber() {
        return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
    }

    boolean isTargetInside() {
        return jRadioButtonTargetInside.isSelected();
    }

    /**
     * The pair share a ButtonGroup, so normally exactly one of isTargetInside and isTargetOutside
     * is true.
     */
    boolean isTargetOutside() {
        return jRadioButtonTargetIOutside.isSelected();
    }

    String getSaveLasTarget() {
        return jTextFieldSaveLasTarget.getText();
    }

    /**
     * Unlike getOpenAny, an unchecked box yields null here rather than an empty string.
     */
    String getSaveLasOthers() {

        if (jCheckBoxSaveLasOthers.isSelected()) {
            return jTextFieldSaveLasOthers.getText();
        } else {
            return null;
        }
    }


    /**
     * Only the input path is checked; the output paths and numeric fields are not, and are handled
     * by the getters' fallbacks.
     */
    private boolean checkValid() {

        if (!SwingUtil.checkString(menuName, "入力ファイルまたはフォルダ", jTextFieldOpenLas)) {
            return false;
        }

        return true;
    }


    /**
     * Centers the dialog on the parent, then clamps it to the screen. Example: parent at (100, 50)
     * sized 800x600 and dialog 400x300 gives (300, 200); on a 1024-wide screen a computed x of
     * 1100 is clamped to 624.
     */
    void setLocationToCenter(JFrame parent) {

        Dimension dialogSize = this.getSize();
        Dimension frameSize = parent.getSize();
        Dimension sd = this.getToolkit().getScreenSize();     // スクリーンサイズ取得
        Point p = parent.getLocation();
        p.translate((frameSize.width - dialogSize.width) / 2,
                (frameSize.height - dialogSize.height) / 2);

        // Min keeps the right and bottom edges on screen; max then forces 0 when the dialog is
        // larger than the screen, so the top-left corner is never off screen.
        p.x = Math.max(0, Math.min(p.x, sd.width - getSize().width));
        p.y = Math.max(0, Math.min(p.y, sd.height - getSize().height));

        this.setLocation(p.x, p.y);
    }

    /**
     * Validate, then save, then mark OK, then close; a failed check leaves the dialog open with
     * nothing saved.
     */
    private void processButtonOK() {

        if (!checkValid()) {
            return;
        }

        // Writes the current values to the standard settings file so the next construction with a
        // null ini restores them.
        updateIni(false, null);

        isOK = true;

        this.dispose();
    }

    /**
     * Cancel closes without saving, so edits made in this session are not stored.
     */
    private void processButtonCancel() {

        isOK = false;

        this.dispose();
    }

    private void processButtonInitSave() {

        // A null file means the chooser was cancelled, and nothing is written.
        File file = DialogInit.getFileSave(menuName, this);
        if (file != null) {
            updateIni(false, file);
        }
    }

    private void processButtonInitOpen() {

        // Loading from the chosen file also refreshes enable states, because updateIni calls
        // updateEnabled after a load.
        File file = DialogInit.getFileOpen(menuName, this);
        if (file != null) {
            updateIni(true, file);
        }
    }
}
