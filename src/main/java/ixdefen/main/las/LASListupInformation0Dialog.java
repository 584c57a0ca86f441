/*
 * Shows a modal dialog that collects an input LAS path and an output CSV path. The constructor
 * builds the components, then fills both text fields from stored settings through updateIni(true,
 * ...). OK validates the input field, writes both fields back to the default settings, sets isOK
 * and disposes the dialog. Cancel clears isOK and disposes. The caller reads isOK(), getOpenLas()
 * and getSaveCsv() after the modal call returns, and can call initialize() to reset the flag
 * before reuse.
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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

class LASListupInformation0Dialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private String menuName;
    private String classNameAction;
    /**
     * Set to true only by processButtonOK after validation and saving; Cancel and initialize() set
     * it back to false.
     */
    private boolean isOK;
    private AppMediator appMediator;

    private final JTextField jTextFieldOpenLas = new JTextField();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JButton jButtonOpenLas = new JButton();
    private final JPanel jPanelOpenLas = new JPanel();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final BorderLayout bl_jPanelOpenLas = new BorderLayout();
    private final JButton jButtonHelp = new JButton();
    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelSaveCsv = new JPanel();
    private final JTextField jTextFieldSaveCsv = new JTextField();
    private final JButton jButtonSaveCsv = new JButton();
    private final JLabel jLabelSpace0 = new JLabel("");

    /**
     * 通常に使用するコンストラクタ
     */
    LASListupInformation0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
        // The title is the menu name followed by a fixed suffix.
        this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;
        // If jbInit throws, the stack trace is printed and construction continues, so the settings
        // are still loaded into the text fields.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after jbInit so the text fields exist before settings are copied into them; a null
        // fileIni uses DialogInit's default read.
        updateIni(true, fileIni);
    }

    /** GUIの初期化 */
    private void jbInit() throws Exception {
        // With 3 rows and 0 columns, the column count comes from the component count, so the three
        // children added below (LAS panel, spacer label, CSV panel) stack in a single column.
        this.jPanelCenter.setLayout(new GridLayout(3, 0, 0, 0));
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
        // Being modal, setVisible(true) blocks the caller until dispose(), which is why isOK and
        // the field getters can be read afterwards.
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

        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        jTextFieldOpenLas.setHorizontalAlignment(JTextField.LEFT);
        jButtonOpenLas.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogOpen.selectOpenLas(false, jTextFieldOpenLas, 0, appMediator.getLandFrame());
            }
        });
        jButtonOpenLas.setText("選択...");
        this.jPanelCenter.add(jPanelOpenLas);
        jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                "LAS(.las)ファイル（入力フォルダ）",
                TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelOpenLas.setLayout(bl_jPanelOpenLas);
        jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
        jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogHelp.processHelp("LASListupInformation0Dialog");
            }
        });
        jButtonHelp.setText("ヘルプ");
        jPanelSouth.add(jButtonHelp);
        // This empty label takes the middle grid row as a gap between the input and output panels.
        this.jPanelCenter.add(jLabelSpace0);
        jPanelSaveCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                "ヘッダ情報の一覧のCSVファイル（出力ファイル）",
                TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelSaveCsv.setLayout(new BorderLayout());
        jTextFieldSaveCsv.setHorizontalAlignment(JTextField.LEFT);
        jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
        jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
            }
        });
        jButtonSaveCsv.setText("選択...");
        jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
        this.jPanelCenter.add(jPanelSaveCsv);

        this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
    }

    /**
     * 初期データを読み込みます。
     *
     * @param in　trueのとき初期データを読み込みます。<br>
     *            falseのとき初期データを書き込みます。<br>
     * @param fileIni　設定ファイル
     */
    void updateIni(boolean in, File fileIni) {
        // A new DialogInit is made on every call, keyed by the menu name and the action class
        // name, so loading and saving use the same settings section.
        DialogInit dialogInit = new DialogInit(this.menuName, classNameAction);
        if (in) {
            if (fileIni == null) {
                dialogInit.readFile();
            } else {
                dialogInit.readFile(fileIni.getAbsolutePath(), this.appMediator.getLandReport());
            }
        }

        // The same calls copy data in either direction depending on in; keys match the field
        // names, so renaming a key orphans previously saved values.
        dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", in);
        dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", in);
        // Saving must come after the updateIni calls above so the file receives the current field
        // contents rather than stale ones.
        if (!in) {
            if (fileIni == null) {
                dialogInit.saveFile();
            } else {
                dialogInit.saveFile(fileIni.getAbsolutePath(), this.appMediator.getLandReport());
            }
        } else {
            updateEnabled();
        }
    }

    private void updateEnabled() {
    }

    /** OKの状態をリセットします。 */
    void initialize() {
        this.isOK = false;
    }

    /**
     * @return　OKボタンを押したとき、真を返します。<br>
     */
    boolean isOK() {
        return this.isOK;
    }

    /**
     * @return　LASファイルを返します。
     */
    String getOpenLas() {
        // Returns the raw text, which may be empty if the dialog was cancelled.
        return this.jTextFieldOpenLas.getText();
    }

    /**
     * @return　csvファイルを返します。
     */
    String getSaveCsv() {
        // Not checked by checkValid, so this can be an empty string even after OK.
        return this.jTextFieldSaveCsv.getText();
    }

    /**
     * @return　入力情報が正しい場合に真を返します。
     */
    private boolean checkValid() {
        // Only the input field is validated; on failure the method returns false and
        // processButtonOK leaves the dialog open.
        if (!SwingUtil.checkString(this.menuName, "入力ファイルまたはフォルダ", this.jTextFieldOpenLas)) return false;
        return true;
    }

    /**
     * コンポーネントの中央にこのダイアログを表示するようにします。
     *
     * @param component 親コンポーネントが入ります
     */
    void setLocationToCenter(final JFrame component) {
        final Dimension size = this.getSize();
        final Dimension componentSize = component.getSize();
        final Dimension screenSize = this.getToolkit().getScreenSize();

        final Point location = component.getLocation();
        // Example: a frame at (100, 50) sized 800x600 and a dialog sized 400x300 give (100 + 200,
        // 50 + 150) = (300, 200).
        location.translate((componentSize.width - size.width) / 2, (componentSize.height - size.height) / 2);
        // Clamps the position so the right edge stays on screen and the left edge is not negative;
        // if the dialog is wider than the screen, the max with 0 places it at x = 0.
        location.x = Math.max(0, Math.min(location.x, screenSize.width - this.getSize().width));
        location.y = Math.max(0, Math.min(location.y, screenSize.height - this.getSize().height));
        this.setLocation(location.x, location.y);
    }

    /** OKボタンを押したときの動作 */
    private void processButtonOK() {
        // On invalid input, nothing is saved and isOK keeps its previous value.
        if (!checkValid()) return;
        // Writes the fields to the default settings so the next dialog for this menu starts with
        // the same values.
        updateIni(false, null);
        this.isOK = true;
        // Disposing releases the modal block in the caller, which then sees isOK as true.
        this.dispose();
    }

    /** キャンセルボタンを押したときの動作 */
    private void processButtonCancel() {
        this.isOK = false;
        this.dispose();
    }

    /** 設定ファイルを保存するボタンを押したときの動作 */
    private void processButtonInitSave() {
        // A null result makes no change to any settings.
        File file = DialogInit.getFileSave(this.menuName, this);
        if (file != null)
            updateIni(false, file);
    }

    /** 設定ファイルを開くボタンを押したときの動作 */
    private void processButtonInitOpen() {
        // Loading a chosen file overwrites both text fields with the values stored in it.
        File file = DialogInit.getFileOpen(this.menuName, this);
        if (file != null)
            updateIni(true, file);
    }
}
