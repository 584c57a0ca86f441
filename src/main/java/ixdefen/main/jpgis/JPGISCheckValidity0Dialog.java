/*
 * A modal Swing dialog that collects an input folder of XML files and an optional output folder
 * for CSV files. The two paths are stored through DialogInit, which is built from the dialog
 * title. They are loaded when the dialog is constructed, saved when OK is pressed, and can also be
 * saved to or read from a settings file the user picks. The caller calls initialize, shows the
 * dialog, then reads isOK, getOpenXml and getSaveCsv once setVisible returns.
 */
package ixdefen.main.jpgis;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;

/**
 * <B>XML妥当性検査：ダイアログ</B>
 */
class JPGISCheckValidity0Dialog extends JDialog {
    private static final long serialVersionUID = 1;

    /***** 変数 *****/
    private boolean isOK;

    /**
     * Gives access to the main frame for the folder-choice dialogs and to the report used when
     * settings files are read or saved.
     */
    private AppMediator appMediator;

    private final JTextField jTextFieldOpenXml = new JTextField();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOk = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelCenter = new JPanel();
    private final BorderLayout borderLayout1 = new BorderLayout();
    private final BorderLayout borderLayout4 = new BorderLayout();
    private final JPanel jPanelOpenXml = new JPanel();
    private final JButton jButtonSelectOpenXml = new JButton();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JTextField jTextFieldSaveCsv = new JTextField();
    private final JButton jButtonSelectSaveCsv = new JButton();
    private final BorderLayout borderLayout6 = new BorderLayout();
    private final JPanel jPanelSaveCsv = new JPanel();
    private final JButton jButtonHelp = new JButton("ヘルプ");

    /**
     * <B>コンストラクタ</B>
     */
    JPGISCheckValidity0Dialog(String title, AppMediator appMediator0) {
        this.setTitle(title);
        appMediator = appMediator0;

        try {
            // A failure while building the components is only printed. The constructor still goes
            // on to load the stored settings.
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fills both text fields from the default stored settings, so the dialog opens with the
        // last values saved by OK.
        this.updateIni(true, null);
    }

    /**
     * <B>初期化</B>
     */
    private void jbInit() throws Exception {
        this.getContentPane().setLayout(borderLayout1);
        jButtonOk.setText("OK");
        jButtonOk.addActionListener(new ActionListener() {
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
        // Closing the window disposes the dialog without touching isOK, so the caller sees it as a
        // cancel.
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Being modal makes setVisible(true) block the caller until the dialog is disposed.
        this.setModal(true);
        jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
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
        jTextFieldSaveCsv.setHorizontalAlignment(JTextField.LEFT);
        jButtonSelectSaveCsv.setText("選択...");
        jButtonSelectSaveCsv.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    DialogSave.selectSaveCsv(
                        false,jTextFieldSaveCsv,0, appMediator.getLandFrame());
                }
            });
        jPanelSaveCsv.setBorder(new TitledBorder(null, "CSVファイル（出力フォルダ）",
                TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelSaveCsv.setLayout(borderLayout6);
        // Zero rows and one column stack the two folder panels vertically, one row each.
        jPanelCenter.setLayout(new GridLayout(0, 1, 0, 0));
        jTextFieldOpenXml.setHorizontalAlignment(JTextField.LEFT);
        jPanelOpenXml.setBorder(new TitledBorder(null, "XMLファイル（入力フォルダ）",
                TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelOpenXml.setLayout(borderLayout4);
        this.jButtonSelectOpenXml.setText("選択...");
        jButtonSelectOpenXml.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    DialogOpen.selectOpenXml(
                        false, jTextFieldOpenXml, appMediator.getLandFrame());
                }
            });
        jPanelOpenXml.add(jTextFieldOpenXml, BorderLayout.CENTER);
        jPanelOpenXml.add(jButtonSelectOpenXml, BorderLayout.EAST);
        jPanelCenter.add(jPanelOpenXml);
        jPanelCenter.add(jPanelSaveCsv);
        jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
        jPanelSaveCsv.add(jButtonSelectSaveCsv, BorderLayout.EAST);
        jPanelSouth.add(jButtonOk, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

        jButtonHelp.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    DialogHelp.processHelp("JPGISCheckValidity0Dialog");
                }
            });
        // Added after the other four buttons, so Help appears last in the bottom row.
        jPanelSouth.add(jButtonHelp);
    }

    /**
     * <B>パラメータ更新</B>
     * @param load true:ロード、false:セーブ
     * @param file 設定ファイル（nullなら既定）
     */
    private void updateIni(boolean load, File file) {
        // Both directions use the same two keys, "jTextFieldOpenXml" and "jTextFieldSaveCsv".
        // Renaming either one loses values saved earlier.
        DialogInit dialogInit = new DialogInit(this.getTitle());

        if (load) {
            if (file == null) {
                // When loading, the file is read before the fields are updated so that the fields
                // receive the stored values.
                dialogInit.readFile();
            }  else {
                dialogInit.readFile(
                    file.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        // JPGISCheckValidity0Dialog
        {
            dialogInit.updateIni(jTextFieldOpenXml    , "jTextFieldOpenXml"    , load);
            dialogInit.updateIni(jTextFieldSaveCsv    , "jTextFieldSaveCsv"    , load);

            // When saving, the fields are copied into dialogInit first and then written to the
            // default or chosen file.
            if (!load) {
                if (file == null) {
                    dialogInit.saveFile();
                } else {
                     dialogInit.saveFile(
                         file.getAbsolutePath(), appMediator.getLandReport());
                }
            } else  {
                this.updateEnabled();
            }
        }
    }

    /**
     *<B>入力可否更新</B>
     */
    private void updateEnabled() {
    }

    /***** 初期化 *****/

    /**
     *<B>初期化</B>
     */
    void initialize() {
        // Must be called before each showing; otherwise a previous OK would still read as true
        // after a later close or cancel.
        isOK = false;
    }

    /**
     *<B>妥当性チェック</B>
     */
    private boolean checkValid() {
        return true;
    }

    /**
     *<B>OK判定</B>
     *@return OKならtrue、キャンセルならfalse
     */
    boolean isOK() {
        return isOK;
    }

    /**
     *<B>XMLフォルダ</B>
     */
    String getOpenXml() {
        return jTextFieldOpenXml.getText();
    }

    /**
     *<B>CSVフォルダ</B>
     */
    String getSaveCsv() {
        return jTextFieldSaveCsv.getText();
    }

    /**
     *<B>センターに表示</B>
     */
    void setLocationToCenter(JFrame jFrame) {
        // Depends on the dialog already being packed, since the centring uses getSize.
        Dimension d = getSize();

        Dimension parentSize = jFrame.getSize();
        Dimension screenSize = getToolkit().getScreenSize();

        Point point = jFrame.getLocation();

        // Centres on the parent. Example: a parent at (100,50) sized 800x600 and a dialog of
        // 400x200 give (100+200, 50+200) = (300,250).
        point.translate(
            (parentSize.width - d.width) / 2,
            (parentSize.height - d.height) / 2);

        // Clamps so the dialog stays on screen: at most screen size minus dialog size, at least 0.
        // A dialog larger than the screen goes to 0.
        point.x = Math.max(0, Math.min(point.x, screenSize.width - getSize().width));
        point.y = Math.max(0, Math.min(point.y, screenSize.height - getSize().height));

        setLocation(point.x, point.y);
    }

    /**
     *<B>OK</B>
     */
    private void processOk() {
        // If checkValid returns false, the dialog stays open with nothing saved.
        if (!checkValid()) {
            return;
        }

        // Stores the current fields as the defaults before closing, so the next construction loads
        // them.
        this.updateIni(false, null);

        isOK = true;
        dispose();
    }

    /**
     *<B>キャンセル</B>
     */
    private void processCancel() {
        // Closes without saving, so the edited paths are not stored as defaults; they stay in the
        // fields while this instance is reused.
        isOK = false;
        dispose();
    }

    /**
     *<B>設定を保存</B>
     */
    private void processInitSave() {
        // A null file means the file choice was cancelled, and nothing is saved.
        File file = DialogInit.getFileSave(this.getTitle(),this);
        if (file != null) {
            this.updateIni(false, file);
        }
    }

    /**
     *<B>設定を開く</B>
     */
    private void processInitOpen() {
        // Loading from the chosen file replaces both text fields with the values stored there.
        File file = DialogInit.getFileOpen(this.getTitle(),this);
        if (file != null) {
            this.updateIni(true, file);
        }
    }
}
