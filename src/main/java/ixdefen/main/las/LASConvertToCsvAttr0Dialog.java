/*
 * Builds a modal Swing dialog that collects settings for converting LAS point data to CSV or TXT
 * text. The settings are the input file or folder, the output file or folder, an optional
 * latitude/longitude to plane-coordinate transform with its coordinate-system number, coordinate
 * order, decimal places, a header row and which point attributes to write. The constructor lays
 * out the components, fills the coordinate-system combo box, then loads stored settings; updateIni
 * is the single path for moving values between the components and DialogInit, in both directions.
 * OK validates the two path fields, saves the settings, sets isOK and disposes, while Cancel
 * clears isOK and disposes. Afterwards a caller can read isOK and the getters, which query the
 * components' live state rather than any cached copy.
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
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

/**
 * 「バッチ処理(複数メニュー指定)」対応.
 *
 */
class LASConvertToCsvAttr0Dialog extends JDialog {
    private static final long serialVersionUID = 1L;

    // =========================================================================
    private String menuName; // メニュー名
    /**
     * Passed with menuName to every DialogInit built in updateIni, so both values together select
     * the stored settings this dialog reads and writes.
     */
    private String classNameAction; // iniファイルに使用するクラス名

    /**
     * Supplies the owner frame for the file choosers and the report object passed when settings
     * are read from or written to an explicit file.
     */
    private AppMediator appMediator;

    /**
     * Result flag: set true only by processOk after validation and saving succeed, and reset to
     * false by processCancel and initialize.
     */
    private boolean isOK;

    // -----------------------------------------------------------

    private final JComboBox jComboBoxCoordSystemNumber = new JComboBox<>();
    private final JTextField jTextFieldOpenLas = new JTextField();
    private final JTextField jTextFieldSaveCsv = new JTextField();

    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelOpenLas = new JPanel();
    private final JButton jButtonOpenLas = new JButton();
    private final BorderLayout borderLayout6 = new BorderLayout();
    private final BorderLayout bl_jPanelSaveCsv = new BorderLayout();
    private final JButton jButtonSaveCsv = new JButton();
    private final JPanel jPanelSaveCsv = new JPanel();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JPanel jPanelSaveExtension = new JPanel();
    private final GridLayout gl_jPanelSaveExtension = new GridLayout();
    private final JRadioButton jRadioButtonSaveExtensionCsv = new JRadioButton();
    private final JRadioButton jRadioButtonSaveExtensionTxt = new JRadioButton();
    private final ButtonGroup buttonGroupSaveExtension = new ButtonGroup();
    private final JButton jButtonHelp = new JButton("ヘルプ");
    private final JPanel jPanelFileOrFolder = new JPanel();
    private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
    private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
    private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
    private final JLabel jLabelSpace0 = new JLabel("");
    private final JLabel jLabelSpace1 = new JLabel("");
    private final JRadioButton jRadioButtonOrderXyz = new JRadioButton("数学X(東西)、数学Y(南北)、標高");
    private final JRadioButton jRadioButtonOrderYxz = new JRadioButton("測量X(南北)、測量Y(東西)、標高");
    private final ButtonGroup buttonGroupOrder = new ButtonGroup();
    private final JCheckBox jCheckBoxTransformBlToXy = new JCheckBox("変換する");
    private final JPanel jPanelAddHeader = new JPanel();
    private final JCheckBox jCheckBoxAddHeader = new JCheckBox("ヘッダー行を付ける");
    private final JPanel jPanelDecimalPlaceX = new JPanel();
    private final JRadioButton jRadioButtonDecimalPlaceX2 = new JRadioButton("2");
    private final JRadioButton jRadioButtonDecimalPlaceX3 = new JRadioButton("3");
    private final JPanel jPanelDecimalPlaceZ = new JPanel();
    private final JRadioButton jRadioButtonDecimalPlaceZ2 = new JRadioButton("2");
    private final JRadioButton jRadioButtonDecimalPlaceZ3 = new JRadioButton("3");
    private final ButtonGroup buttonGroupDecimalPlaceX = new ButtonGroup();
    private final ButtonGroup buttonGroupDecimalPlaceZ = new ButtonGroup();
    private final JPanel jPanelRGB = new JPanel();
    private final JRadioButton jRadioButtonRgbNo = new JRadioButton("なし");
    private final JRadioButton jRadioButtonRgbOriginal = new JRadioButton("記録されている値");
    private final JRadioButton jRadioButtonRgbFrom0To255 = new JRadioButton("0から255");
    private final ButtonGroup buttonGroupRgb = new ButtonGroup();
    private final JPanel jPanelReturnNumber = new JPanel();
    private final JCheckBox jCheckBoxReturnNumber = new JCheckBox("Return Number と Number of Returns");
    private final JPanel jPanelIntensity = new JPanel();
    private final JCheckBox jCheckBoxIntensity = new JCheckBox("Intensity");
    private final JPanel jPanelPointSourceID = new JPanel();
    private final JCheckBox jCheckBoxPointSourceID = new JCheckBox("Point Source ID");
    private final JPanel jPanelTransformBlToXy = new JPanel();
    private final JLabel jLabelSpace2 = new JLabel("");
    private final JPanel jPanelGPSTime = new JPanel();
    private final JCheckBox jCheckBoxGPSTime = new JCheckBox("GPS Time");
    private final JRadioButton jRadioButtonDecimalPlaceX4 = new JRadioButton("4");
    private final JRadioButton jRadioButtonDecimalPlaceX5 = new JRadioButton("5");
    private final JRadioButton jRadioButtonDecimalPlaceX6 = new JRadioButton("6");
    private final JRadioButton jRadioButtonDecimalPlaceX7 = new JRadioButton("7");
    private final JRadioButton jRadioButtonDecimalPlaceX8 = new JRadioButton("8");
    private final JRadioButton jRadioButtonDecimalPlaceX9 = new JRadioButton("9");
    private final JRadioButton jRadioButtonDecimalPlaceZ4 = new JRadioButton("4");
    private final JRadioButton jRadioButtonDecimalPlaceZ5 = new JRadioButton("5");
    private final JRadioButton jRadioButtonDecimalPlaceZ6 = new JRadioButton("6");
    private final JRadioButton jRadioButtonDecimalPlaceZ7 = new JRadioButton("7");
    private final JRadioButton jRadioButtonDecimalPlaceZ8 = new JRadioButton("8");
    private final JRadioButton jRadioButtonDecimalPlaceZ9 = new JRadioButton("9");

    // =========================================================================
    LASConvertToCsvAttr0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
        // The same menuName also appears in validation messages and in the settings open/save
        // dialogs.
        setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;

        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

        updateIni(true, file);
    }

    private void jbInit() throws Exception {
        // ---------------------------------------------------
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // All validation, saving and closing happen in processOk, so the button does
                // nothing else.
                processOk();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processCancel();
            }
        });

        // Being modal, setVisible(true) blocks the caller until dispose is called from OK or
        // Cancel, which is what lets the caller read isOK right after showing the dialog.
        setModal(true); // モーダル
        // ---------------------------------------------------
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processInitSave();
            }
        });

        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processInitOpen();
            }
        });
        jTextFieldOpenLas.setHorizontalAlignment(JTextField.LEFT);
        jPanelOpenLas.setBorder(
                new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                        "LASファイル(.las)入力", TitledBorder.LEADING, TitledBorder.TOP, null,
                        new Color(0, 0, 0)));
        jPanelOpenLas.setLayout(borderLayout6);
        jButtonOpenLas.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jRadioButtonFileOrFolderFile.isSelected();
                // The chooser receives the file-or-folder choice at click time, so switching the
                // radio button changes whether a file or a folder is picked; the choice is written
                // into jTextFieldOpenLas.
                DialogOpen.selectOpenLas(
                        jRadioButtonFileOrFolderFile.isSelected(),
                        jTextFieldOpenLas,
                        0,
                        appMediator
                                .getLandFrame());
            }
        });
        // Seventeen rows match the seventeen children added to jPanelCenter below, in the order of
        // their add calls: mode, input, spacer, transform, spacer, extension, header, order, XY
        // digits, Z digits, intensity, return number, point source ID, GPS time, RGB, spacer,
        // output.
        jPanelCenter.setLayout(new GridLayout(17, 1, 0, 0));
        jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING,
                TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelFileOrFolder);
        jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        // Folder mode is the default selection; settings loaded by updateIni in the constructor
        // can override it.
        jRadioButtonFileOrFolderFolder.setSelected(true);
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        jButtonOpenLas.setText("選択...");
        jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
        jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
        jPanelCenter.add(jPanelOpenLas);
        jPanelCenter.add(jLabelSpace0);
        jPanelTransformBlToXy.setBorder(new TitledBorder(null, "緯度経度から平面直角座標に変換", TitledBorder.LEADING,
                TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelTransformBlToXy);
        jPanelTransformBlToXy.setLayout(new BorderLayout(0, 0));
        jPanelTransformBlToXy.add(jCheckBoxTransformBlToXy, BorderLayout.WEST);
        jPanelTransformBlToXy.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
        // Toggling the transform checkbox enables or disables the coordinate-system combo box,
        // since the number only matters when the transform is on.
        jCheckBoxTransformBlToXy.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelCenter.add(jLabelSpace1);
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        jTextFieldSaveCsv.setHorizontalAlignment(JTextField.LEFT);
        jButtonSaveCsv.setText("選択...");
        jButtonSaveCsv.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // As with the input chooser, the mode is read when the button is clicked, so the
                // output chooser picks a file or a folder to match the current input mode.
                boolean isFile = jRadioButtonFileOrFolderFile.isSelected();
                // ----------------------
                if (jRadioButtonSaveExtensionCsv.isSelected()) {
                    DialogSave.selectSaveCsv(isFile, jTextFieldSaveCsv, 0, appMediator
                            .getLandFrame());
                } else if (jRadioButtonSaveExtensionTxt.isSelected()) {
                    DialogSave.selectSaveTxt(isFile, jTextFieldSaveCsv, 0, appMediator
                            .getLandFrame());
                } else {
                    DialogSave.selectSaveAny(isFile, jTextFieldSaveCsv, appMediator
                            .getLandFrame());
                }
            }
        });
        // The title states that the extension applies in folder mode; in file mode the chosen file
        // name carries its own extension.
        jPanelSaveExtension.setBorder(
                new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                        "保存するファイルの拡張子（フォルダ指定の場合）", TitledBorder.LEADING,
                        TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelSaveExtension.setLayout(gl_jPanelSaveExtension);
        gl_jPanelSaveExtension.setColumns(2);
        gl_jPanelSaveExtension.setRows(0);
        // .csv is the default output extension until stored settings replace it.
        jRadioButtonSaveExtensionCsv.setSelected(true);
        jRadioButtonSaveExtensionCsv.setText(".csv");
        jRadioButtonSaveExtensionCsv.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // updateEnabled recomputes enabled states; at present that depends only on the
                // transform checkbox, so this call leaves the combo box state as it was.
                updateEnabled();
            }
        });
        jRadioButtonSaveExtensionTxt.setText(".txt");
        jRadioButtonSaveExtensionTxt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        buttonGroupSaveExtension.add(jRadioButtonSaveExtensionCsv);
        buttonGroupSaveExtension.add(jRadioButtonSaveExtensionTxt);
        jPanelSaveExtension.add(jRadioButtonSaveExtensionCsv, null);
        jPanelSaveExtension.add(jRadioButtonSaveExtensionTxt, null);
        jPanelCenter.add(jPanelSaveExtension);
        jPanelAddHeader.setBorder(new TitledBorder(null, "ヘッダー行", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelAddHeader);
        jPanelAddHeader.setLayout(new GridLayout(1, 0, 0, 0));
        // A header row is on by default.
        jCheckBoxAddHeader.setSelected(true);
        jPanelAddHeader.add(jCheckBoxAddHeader);

        JPanel jPanelOrder = new JPanel();
        // The panel is added to jPanelCenter before it is configured, which keeps its grid
        // position between the header row and the XY decimal-place panel.
        jPanelCenter.add(jPanelOrder);
        jPanelOrder.setBorder(
                new TitledBorder(UIManager.getBorder("TitledBorder.border"), "座標の順序", TitledBorder.LEADING,
                        TitledBorder.TOP, null, new Color(0, 0, 0)));
        buttonGroupOrder.add(jRadioButtonOrderXyz);
        jRadioButtonOrderXyz.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelOrder.setLayout(new GridLayout(0, 2, 0, 0));
        // Mathematical X (east-west), Y (north-south), elevation is the default order; the
        // alternative swaps the first two columns into survey order.
        jRadioButtonOrderXyz.setSelected(true);
        jPanelOrder.add(jRadioButtonOrderXyz);
        buttonGroupOrder.add(jRadioButtonOrderYxz);
        jPanelOrder.add(jRadioButtonOrderYxz);
        jRadioButtonOrderYxz.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelDecimalPlaceX.setBorder(
                new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                        "XY座標の小数点以下桁数", TitledBorder.LEADING, TitledBorder.TOP, null,
                        new Color(0, 0, 0)));
        jPanelCenter.add(jPanelDecimalPlaceX);
        // Eight columns hold the eight buttons for 2 to 9 digits in one row.
        jPanelDecimalPlaceX.setLayout(new GridLayout(0, 8, 0, 0));
        buttonGroupDecimalPlaceX.add(jRadioButtonDecimalPlaceX2);
        jPanelDecimalPlaceX.add(jRadioButtonDecimalPlaceX2);
        buttonGroupDecimalPlaceX.add(jRadioButtonDecimalPlaceX3);
        // Three XY digits is the default, and it matches the fallback returned by
        // getDecimalPlaceX.
        jRadioButtonDecimalPlaceX3.setSelected(true);
        jPanelDecimalPlaceX.add(jRadioButtonDecimalPlaceX3);
        buttonGroupDecimalPlaceX.add(jRadioButtonDecimalPlaceX4);
        jPanelDecimalPlaceX.add(jRadioButtonDecimalPlaceX4);
        buttonGroupDecimalPlaceX.add(jRadioButtonDecimalPlaceX5);
        jPanelDecimalPlaceX.add(jRadioButtonDecimalPlaceX5);
        buttonGroupDecimalPlaceX.add(jRadioButtonDecimalPlaceX6);
        jPanelDecimalPlaceX.add(jRadioButtonDecimalPlaceX6);
        buttonGroupDecimalPlaceX.add(jRadioButtonDecimalPlaceX7);
        jPanelDecimalPlaceX.add(jRadioButtonDecimalPlaceX7);
        buttonGroupDecimalPlaceX.add(jRadioButtonDecimalPlaceX8);
        jPanelDecimalPlaceX.add(jRadioButtonDecimalPlaceX8);
        buttonGroupDecimalPlaceX.add(jRadioButtonDecimalPlaceX9);
        jPanelDecimalPlaceX.add(jRadioButtonDecimalPlaceX9);
        jPanelDecimalPlaceZ.setBorder(
                new TitledBorder(UIManager.getBorder("TitledBorder.border"), "標高値の小数点以下桁数", TitledBorder.LEADING,
                        TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelDecimalPlaceZ);
        jPanelDecimalPlaceZ.setLayout(new GridLayout(0, 8, 0, 0));
        buttonGroupDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ2);
        jPanelDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ2);
        buttonGroupDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ3);
        // Three elevation digits is the default, matching the fallback in getDecimalPlaceZ.
        jRadioButtonDecimalPlaceZ3.setSelected(true);
        jPanelDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ3);
        buttonGroupDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ4);
        jPanelDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ4);
        buttonGroupDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ5);
        jPanelDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ5);
        buttonGroupDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ6);
        jPanelDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ6);
        buttonGroupDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ7);
        jPanelDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ7);
        buttonGroupDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ8);
        jPanelDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ8);
        buttonGroupDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ9);
        jPanelDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ9);
        jPanelIntensity.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Intensity",
                TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelIntensity);
        jPanelIntensity.setLayout(new GridLayout(0, 1, 0, 0));
        jPanelIntensity.add(jCheckBoxIntensity);
        jPanelReturnNumber.setBorder(
                new TitledBorder(null, "Return Number と Number of Returns", TitledBorder.LEADING,
                        TitledBorder.TOP,
                        null, null));
        jPanelCenter.add(jPanelReturnNumber);
        jPanelReturnNumber.setLayout(new GridLayout(0, 1, 0, 0));
        jPanelReturnNumber.add(jCheckBoxReturnNumber);
        jPanelPointSourceID.setBorder(
                new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Point Source ID", TitledBorder.LEADING,
                        TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelPointSourceID);
        jPanelPointSourceID.setLayout(new GridLayout(0, 1, 0, 0));
        jPanelPointSourceID.add(jCheckBoxPointSourceID);
        jPanelGPSTime.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "GPS Time",
                TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelGPSTime);
        jPanelGPSTime.setLayout(new GridLayout(0, 1, 0, 0));
        jPanelGPSTime.add(jCheckBoxGPSTime);
        jPanelRGB.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "RGB値出力",
                TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelRGB);
        jPanelRGB.setLayout(new GridLayout(0, 3, 0, 0));
        buttonGroupRgb.add(jRadioButtonRgbNo);
        jPanelRGB.add(jRadioButtonRgbNo);
        buttonGroupRgb.add(jRadioButtonRgbOriginal);
        // Writing the recorded RGB values is the default; the other choices are no RGB or values
        // in the 0 to 255 range.
        jRadioButtonRgbOriginal.setSelected(true);
        jPanelRGB.add(jRadioButtonRgbOriginal);
        buttonGroupRgb.add(jRadioButtonRgbFrom0To255);
        jPanelRGB.add(jRadioButtonRgbFrom0To255);
        jPanelCenter.add(jLabelSpace2);
        jPanelSaveCsv.setBorder(
                new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                        "CSV(.csv)、テキスト(.txt)ファイル出力", TitledBorder.LEADING, TitledBorder.TOP, null,
                        new Color(0, 0, 0)));
        jPanelSaveCsv.setLayout(bl_jPanelSaveCsv);
        jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
        jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
        jPanelCenter.add(jPanelSaveCsv);
        getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
        jButtonHelp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The string identifies which help entry DialogHelp shows for this dialog.
                DialogHelp.processHelp("LASConvertToCsvAttr0Dialog");
            }
        });
        // The help button is added after OK, Cancel, Save settings and Open settings, so it sits
        // last in the south row.
        jPanelSouth.add(jButtonHelp);
    }

    // =========================================================================

    // load が true: INIファイルを読込み各コンポーネントの値を設定
    // load が false: 各コンポーネントの値をINIファイルに保存
    void updateIni(boolean load, File file) {
        // A fresh DialogInit per call. When loading, its file is read before any component is
        // touched; when saving, every component is written into it before saveFile runs. Reversing
        // either order would apply or store incomplete data. Each key string pairs a component
        // with its stored entry and is shared by load and save, so renaming a key here affects
        // both directions.
        DialogInit dialogInit = new DialogInit(menuName, classNameAction);

        if (load) {
            // A null file means the default settings location, used by the constructor and by OK;
            // a non-null file comes from the open/save settings dialogs and is read with the land
            // report passed along.
            if (file == null) {
                dialogInit.readFile();
            } else {
                dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }

        // Both buttons of each radio group are stored under separate keys, so the loaded result
        // depends on how DialogInit applies the stored flags to the grouped buttons.
        dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", load);
        dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", load);
        dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", load);

        dialogInit.updateIni(jCheckBoxTransformBlToXy, "jCheckBoxTransformBlToXy", load);
        // The combo box overload takes an extra argument, passed as null here.
        dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, load);

        dialogInit.updateIni(jRadioButtonSaveExtensionCsv, "jRadioButtonSaveExtensionCsv", load);
        dialogInit.updateIni(jRadioButtonSaveExtensionTxt, "jRadioButtonSaveExtensionTxt", load);

        dialogInit.updateIni(jCheckBoxAddHeader, "jCheckBoxAddHeader", load);

        dialogInit.updateIni(jRadioButtonOrderXyz, "jRadioButtonOrderXyz", load);
        dialogInit.updateIni(jRadioButtonOrderYxz, "jRadioButtonOrderYxz", load);

        dialogInit.updateIni(jRadioButtonDecimalPlaceX2, "jRadioButtonDecimalPlaceX2", load);
        dialogInit.updateIni(jRadioButtonDecimalPlaceX3, "jRadioButtonDecimalPlaceX3", load);
        dialogInit.updateIni(jRadioButtonDecimalPlaceX4, "jRadioButtonDecimalPlaceX4", load);
        dialogInit.updateIni(jRadioButtonDecimalPlaceX5, "jRadioButtonDecimalPlaceX5", load);
        dialogInit.updateIni(jRadioButtonDecimalPlaceX6, "jRadioButtonDecimalPlaceX6", load);
        dialogInit.updateIni(jRadioButtonDecimalPlaceX7, "jRadioButtonDecimalPlaceX7", load);
        dialogInit.updateIni(jRadioButtonDecimalPlaceX8, "jRadioButtonDecimalPlaceX8", load);
        dialogInit.updateIni(jRadioButtonDecimalPlaceX9, "jRadioButtonDecimalPlaceX9", load);
        dialogInit.updateIni(jRadioButtonDecimalPlaceZ2, "jRadioButtonDecimalPlaceZ2", load);
        dialogInit.updateIni(jRadioButtonDecimalPlaceZ3, "jRadioButtonDecimalPlaceZ3", load);
        dialogInit.updateIni(jRadioButtonDecimalPlaceZ4, "jRadioButtonDecimalPlaceZ4", load);
        dialogInit.updateIni(jRadioButtonDecimalPlaceZ5, "jRadioButtonDecimalPlaceZ5", load);
        dialogInit.updateIni(jRadioButtonDecimalPlaceZ6, "jRadioButtonDecimalPlaceZ6", load);
        dialogInit.updateIni(jRadioButtonDecimalPlaceZ7, "jRadioButtonDecimalPlaceZ7", load);
        dialogInit.updateIni(jRadioButtonDecimalPlaceZ8, "jRadioButtonDecimalPlaceZ8", load);
        dialogInit.updateIni(jRadioButtonDecimalPlaceZ9, "jRadioButtonDecimalPlaceZ9", load);

        dialogInit.updateIni(jCheckBoxIntensity, "jCheckBoxIntensity", load);
        dialogInit.updateIni(jCheckBoxReturnNumber, "jCheckBoxReturnNumber", load);
        dialogInit.updateIni(jCheckBoxPointSourceID, "jCheckBoxPointSourceID", load);
        dialogInit.updateIni(jCheckBoxGPSTime, "jCheckBoxGPSTime", load);
        dialogInit.updateIni(jRadioButtonRgbNo, "jRadioButtonRgbNo", load);
        dialogInit.updateIni(jRadioButtonRgbOriginal, "jRadioButtonRgbOriginal", load);
        dialogInit.updateIni(jRadioButtonRgbFrom0To255, "jRadioButtonRgbFrom0To255", load);
        dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", load);

        // After loading, updateEnabled brings the combo box's enabled state in line with the
        // loaded checkbox, because programmatic setSelected does not fire the checkbox's action
        // listener.
        if (!load) {
            if (file == null) {
                dialogInit.saveFile();
            } else {
                dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            updateEnabled();
        }
    }

    // ---------------------------------------------------------------------------

    // 排他制御など
    private void updateEnabled() {
        // The combo box is enabled exactly when the latitude/longitude transform is requested;
        // every other control stays enabled whatever is chosen.
        jComboBoxCoordSystemNumber
                .setEnabled(jCheckBoxTransformBlToXy.isSelected());
    }

    // Dialog表示時に，状態をリセット
    void initialize() {
        // Resets the result so that, if the dialog is shown again, a previous OK is not reported,
        // and re-syncs the combo box's enabled state with the checkbox.
        updateEnabled();

        isOK = false;
    }

    // ---------------------------------------------------------------------------

    boolean isOK() {
        return isOK;
    }

    // -----------------------------------------------------------

    boolean isFileOrFolderFile() {
        // True for file mode, false for folder mode; one of the two buttons is selected by
        // default.
        return jRadioButtonFileOrFolderFile.isSelected();
    }

    String getOpenLas() {
        // Returns the raw text, which may be a file or a folder path depending on
        // isFileOrFolderFile; checkValid checks it before OK succeeds.
        return jTextFieldOpenLas.getText();
    }

    final boolean isTransformBlToXy() {
        return jCheckBoxTransformBlToXy.isSelected();
    }

    /**
     * 座標系番号（コンボボックスの選択インデックス + 1）.
     */
    final int getCoordSystemNumber() {
        // Converts the zero-based index to a one-based number: selecting the first item (index 0)
        // gives 1, and the fifth item gives 5. With no selection getSelectedIndex returns -1, so
        // the result is 0. The value is read even when the transform checkbox is off, so callers
        // should check isTransformBlToXy first.
        return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
    }

    boolean isAddHeader() {
        return jCheckBoxAddHeader.isSelected();
    }

    boolean isOrderXyz() {
        // isOrderXyz and isOrderYxz come from one button group, so at most one of them is true.
        return jRadioButtonOrderXyz.isSelected();
    }

    boolean isOrderYxz() {
        return jRadioButtonOrderYxz.isSelected();
    }

    boolean isSaveExtensionCsv() {
        // Only one of the two extension buttons can be selected, because they share a ButtonGroup.
        return jRadioButtonSaveExtensionCsv
                .isSelected();
    }

    boolean isSaveExtensionTxt() {
        return jRadioButtonSaveExtensionTxt
                .isSelected();
    }

    /**
     * @return 2 or 3 or ... 9
     */
    int getDecimalPlaceX() {
        // Tests the buttons from 2 upward and returns the first selected one; the shared
        // ButtonGroup allows at most one, so with X5 selected the checks for 2 to 4 fail and 5 is
        // returned. If none is selected, the fallback below logs the fact and returns 3, the
        // default digit count.
        if (jRadioButtonDecimalPlaceX2.isSelected()) {
            return 2;
        }
        if (jRadioButtonDecimalPlaceX3.isSelected()) {
            return 3;
        }
        if (jRadioButtonDecimalPlaceX4.isSelected()) {
            return 4;
        }
        if (jRadioButtonDecimalPlaceX5.isSelected()) {
            return 5;
        }
        if (jRadioButtonDecimalPlaceX6.isSelected()) {
            return 6;
        }
        if (jRadioButtonDecimalPlaceX7.isSelected()) {
            return 7;
        }
        if (jRadioButtonDecimalPlaceX8.isSelected()) {
            return 8;
        }
        if (jRadioButtonDecimalPlaceX9.isSelected()) {
            return 9;
        }

        ErrorLog
                .println("LASConvertToCsvAttr0Dialog::getDecimalPlaceX unknown");
        return 3;
    }

    /**
     * @return 2 or 3 or ... 9
     */
    int getDecimalPlaceZ() {
        // Same scheme as getDecimalPlaceX, using the elevation buttons; for example, with Z8
        // selected it returns 8, and with none selected it logs and returns 3.
        if (jRadioButtonDecimalPlaceZ2.isSelected()) {
            return 2;
        }
        if (jRadioButtonDecimalPlaceZ3.isSelected()) {
            return 3;
        }
        if (jRadioButtonDecimalPlaceZ4.isSelected()) {
            return 4;
        }
        if (jRadioButtonDecimalPlaceZ5.isSelected()) {
            return 5;
        }
        if (jRadioButtonDecimalPlaceZ6.isSelected()) {
            return 6;
        }
        if (jRadioButtonDecimalPlaceZ7.isSelected()) {
            return 7;
        }
        if (jRadioButtonDecimalPlaceZ8.isSelected()) {
            return 8;
        }
        if (jRadioButtonDecimalPlaceZ9.isSelected()) {
            return 9;
        }

        ErrorLog
                .println("LASConvertToCsvAttr0Dialog::getDecimalPlaceZ unknown");
        return 3;
    }

    boolean isReturnNumber() {
        return jCheckBoxReturnNumber.isSelected();
    }

    boolean isIntensity() {
        return jCheckBoxIntensity.isSelected();
    }

    boolean isPointSourceID() {
        return jCheckBoxPointSourceID.isSelected();
    }

    boolean isGPSTime() {
        return jCheckBoxGPSTime.isSelected();
    }

    boolean isRgbNo() {
        // The three RGB getters read one button group, so at most one of them is true.
        return jRadioButtonRgbNo.isSelected();
    }

    boolean isRgbOriginal() {
        return jRadioButtonRgbOriginal.isSelected();
    }

    boolean isRgbFrom0To255() {
        return jRadioButtonRgbFrom0To255.isSelected();
    }

    String getSaveCsv() {
        // Returns the output file or folder path as typed or chosen; the extension getters matter
        // only in folder mode.
        return jTextFieldSaveCsv.getText();
    }

    // ---------------------------------------------------------------------------

    // エラー未発見：true
    private boolean checkValid() {
        // Checks the input path first and returns at the first failure, so the user sees at most
        // one message per OK press; true is returned only when both fields pass. menuName is
        // passed so the messages can name the current menu.
        if (!SwingUtil.checkString(menuName, "Lasの入力ファイル、入力フォルダ", jTextFieldOpenLas)) {
            return false;
        }

        if (!SwingUtil.checkString(menuName, "CSV,TXTの出力ファイル、出力フォルダ", jTextFieldSaveCsv)) {
            return false;
        }
        return true;
    }

    // ---------------------------------------------------------------------------

    // landFrame のcenterにthisを配置
    // landFrame に対して中心位置
    void setLocationToCenter(JFrame landFrame) {
        // The dialog and frame sizes give the offset that centres the dialog on the frame,
        // starting from the frame's top-left corner.
        Dimension dDialog = getSize();
        Dimension dFrame = landFrame.getSize();
        // ----------------------------------------
        Dimension dScreen = this.getToolkit().getScreenSize();
        Point point = landFrame.getLocation();
        // Example: a frame at (100, 20) of size 800x600 with a dialog of 400x700 moves the point
        // by (200, -50) to (300, -30).
        point.translate((dFrame.width - dDialog.width) / 2,
                (dFrame.height - dDialog.height) / 2);

        // ----------------------------------------
        // 画面外に出さない
        point.x = Math.max(0, Math.min(point.x, dScreen.width
                - this.getSize().width));
        point.y = Math.max(0, Math.min(point.y, dScreen.height
                - this.getSize().height));
        // -------------------------------
        this.setLocation(point.x, point.y);
    }

    // =========================================================================

    private void processOk() {
        // Validation failure leaves the dialog open with isOK unchanged, so the user can correct
        // the paths.
        if (!checkValid()) {
            return;
        }

        // Settings are saved to the default location before the result is set, so the next time
        // the dialog is built it starts from the accepted values.
        updateIni(false, null);

        // ----------------------------------------
        isOK = true;

        // ----------------------------------------
        dispose();
    }

    // ---------------------------------------------------------------------------

    private void processCancel() {
        isOK = false;

        // Nothing is saved on Cancel; the components keep their current values but are not written
        // to the settings.
        dispose();
    }

    // ---------------------------------------------------------------------------

    // 設定を保存
    private void processInitSave() {
        // A null file means the user dismissed the chooser, so nothing is written.
        File file = DialogInit.getFileSave(menuName, this);
        if (file == null) {
            return;
        }

        updateIni(false, file);
    }

    // 設定を開く
    private void processInitOpen() {
        // When a file is chosen, loading replaces the component values and ends with
        // updateEnabled. Dismissing the chooser leaves the current values untouched.
        File file = DialogInit.getFileOpen(menuName, this);
        if (file == null) {
            return;
        }

        updateIni(true, file);
    }
}
