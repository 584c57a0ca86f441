/*
 * A modal options dialog for the connect action that collects an input folder, an output folder
 * and one of three targets (line, polyline or both), and keeps them in DialogInit settings stored
 * under the dialog title. The constructor lays out the components and then loads saved values from
 * the default settings. OK validates the fields, saves them back to the defaults, sets isOK and
 * disposes; Cancel clears isOK and disposes. Callers call initialize before each setVisible,
 * because setVisible blocks and isOK must reflect only the showing just closed, then read the
 * choices through the package getters. Two more buttons save the settings to, or load them from, a
 * file the user picks.
 */
package ixdefen.main.dxf;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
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
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * 「ライン・ポリラインを接続」の実行オプションダイアログ。
 * @see DXFConnectPolyline2Action
 */
class DXFConnectPolyline2Dialog extends JDialog {
    private static final long serialVersionUID = 1L;
    /**
     * 実行したか。
     */
    private boolean isOK;
    /**
     * 本アプリのインスタンス。
     */
    private AppMediator appMediator;
    /**
     * 処理対象
     */
    private final JRadioButton jRadioButtonTargetLine = new JRadioButton("ライン");
    /**
     * The three radio buttons share buttonGroupTarget, so choosing one clears the other two and at
     * most one of the isTarget getters returns true.
     */
    private final JRadioButton jRadioButtonTargetPolyline = new JRadioButton("ポリライン");
    private final JRadioButton jRadioButtonTargetBoth = new JRadioButton("ライン・ポリラインの両方");
    private final ButtonGroup buttonGroupTarget = new ButtonGroup();
    /**
     * 入力DXFファイル(フォルダ)
     */
    private final JTextField jTextFieldOpenDxf = new JTextField();
    /**
     * 出力DXFファイル(フォルダ)
     */
    private final JTextField jTextFieldSaveDxf = new JTextField();
    /**
     * ボタン。
     */
    private final JPanel jPanelSouth = new JPanel();
    /**
     * OK and Cancel both dispose the dialog; only OK, and only after validation succeeds, leaves
     * isOK true.
     */
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    /**
     * Holds the input folder field in the centre with its picker button to the east, under a
     * titled border.
     */
    private final JPanel jPanelOpenDxf = new JPanel();
    private final JButton jButtonOpenDxf = new JButton();
    private final JPanel jPanelCenter = new JPanel();
    /**
     * Same layout as the input panel, for the output folder.
     */
    private final JPanel jPanelSaveDxf = new JPanel();
    private final BorderLayout saveDxfLayout = new BorderLayout();
    private final JButton jButtonSaveDxf = new JButton();
    private final BorderLayout openDxfLayout = new BorderLayout();
    /**
     * Writes the current settings to a file the user picks instead of the default settings file.
     */
    private final JButton jButtonInitSave = new JButton();
    /**
     * Loads settings from a user-picked file into the fields.
     */
    private final JButton jButtonInitOpen = new JButton();

    /**
     * ヘルプ
     */
    private final JButton jButtonHelp = new JButton("ヘルプ");

    /**
     * コンストラクタ。
     * @param title ダイアログタイトル
     * @param appMediator 本アプリのインスタンス
     */
    DXFConnectPolyline2Dialog(String title, AppMediator appMediator) {
        //基本クラス
        super();
        //タイトル
        this.setTitle(title);
        //本アプリのインスタンス
        this.appMediator = appMediator;
        //大きさ等を初期化
        try {
            // A layout failure is only printed, so construction goes on and still loads the saved
            // settings.
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        //iniから読み込み
        updateIni(true, null);
    }

    private void jbInit() throws Exception {
        // Being modal makes setVisible(true) in the action block until processOk or processCancel
        // disposes the dialog, which is why isOK can be read right after that call.
        this.setModal(true);
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                processOk();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                processCancel();
            }
        });
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                processInitSave();
            }
        });
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                processInitOpen();
            }
        });
        // One 390-pixel column and three rows of 43, 85 and 43 pixels hold the input, target and
        // output panels; the trailing 0 and Double.MIN_VALUE entries are GridBagLayout's extra
        // slot that takes leftover space.
        GridBagLayout layout21 = new GridBagLayout();
        layout21.columnWidths = new int[] {390, 0};
        layout21.rowHeights = new int[] {43, 85, 43, 0};
        layout21.columnWeights = new double[] {0.0, Double.MIN_VALUE};
        layout21.rowWeights = new double[] {0.0, 0.0, 0.0, Double.MIN_VALUE};
        jPanelCenter.setLayout(layout21);
        jPanelOpenDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXFファイル入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        GridBagConstraints gbcPanelOpenDxf = new GridBagConstraints();
        gbcPanelOpenDxf.anchor = GridBagConstraints.NORTH;
        gbcPanelOpenDxf.fill = GridBagConstraints.HORIZONTAL;
        // The 5-pixel bottom inset separates this panel from the target panel below.
        gbcPanelOpenDxf.insets = new Insets(0, 0, 5, 0);
        gbcPanelOpenDxf.gridx = 0;
        gbcPanelOpenDxf.gridy = 0;
        jPanelCenter.add(jPanelOpenDxf, gbcPanelOpenDxf);
        jPanelOpenDxf.setLayout(openDxfLayout);
        jTextFieldOpenDxf.setHorizontalAlignment(JTextField.RIGHT);
        //選択
        jButtonOpenDxf.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                //フォルダ選択ダイアログ
                DialogOpen.selectOpenDxf(false, jTextFieldOpenDxf, 0, appMediator.getLandFrame());
            }
        });
        jButtonOpenDxf.setText("選択...");
        jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
        jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
        buttonGroupTarget.add(jRadioButtonTargetLine);
        buttonGroupTarget.add(jRadioButtonTargetPolyline);
        buttonGroupTarget.add(jRadioButtonTargetBoth);
        {
            JPanel jPanelTarget = new JPanel();
            jPanelTarget.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));
            GridBagConstraints gbcPanelTarget = new GridBagConstraints();
            gbcPanelTarget.anchor = GridBagConstraints.NORTHWEST;
            gbcPanelTarget.insets = new Insets(0, 0, 5, 0);
            gbcPanelTarget.gridx = 0;
            gbcPanelTarget.gridy = 1;
            jPanelCenter.add(jPanelTarget, gbcPanelTarget);
            jPanelTarget.setLayout(new GridLayout(3, 1, 0, 0));
            // Line is the default target until updateIni in the constructor restores a saved
            // choice.
            jRadioButtonTargetLine.setSelected(true);
            jPanelTarget.add(jRadioButtonTargetLine);
            jPanelTarget.add(jRadioButtonTargetPolyline);
            jPanelTarget.add(jRadioButtonTargetBoth);
        }
        jPanelSaveDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXFファイル出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        GridBagConstraints gbcPanelSaveDxf = new GridBagConstraints();
        gbcPanelSaveDxf.anchor = GridBagConstraints.NORTH;
        gbcPanelSaveDxf.fill = GridBagConstraints.HORIZONTAL;
        gbcPanelSaveDxf.gridx = 0;
        gbcPanelSaveDxf.gridy = 2;
        jPanelCenter.add(jPanelSaveDxf, gbcPanelSaveDxf);
        jPanelSaveDxf.setLayout(saveDxfLayout);
        jTextFieldSaveDxf.setHorizontalAlignment(JTextField.RIGHT);
        //選択
        jButtonSaveDxf.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                //フォルダ選択ダイアログ
                DialogSave.selectSaveDxf(false, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
            }
        });
        jButtonSaveDxf.setText("選択...");
        jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
        jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
        // Order of adding sets the button order: OK, Cancel, save settings, open settings, and
        // Help last.
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave);
        jPanelSouth.add(jButtonInitOpen);
        this.getContentPane().setLayout(new BorderLayout(0, 0));
        this.getContentPane().add(jPanelCenter);
        this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

        //ヘルプ
        this.jButtonHelp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The help topic is chosen by this fixed key string.
                DialogHelp.processHelp("DXFConnectPolyline2Dialog");
            }
        });
        jPanelSouth.add(jButtonHelp);
    }

    /**
     * インターフェースを入出力(入力時true、出力時false)する。
     * @param in true=入力、false=出力
     * @param file 入出力ファイル(nullはデフォルトファイルで入出力)
     */
    private void updateIni(boolean in, File file) {
        // Settings are keyed by the dialog title, so any dialog with the same title reads and
        // writes the same settings.
        DialogInit dialogInit = new DialogInit(this.getTitle());
        // When loading, the file is read before the fields are updated; when saving, the fields
        // are copied out first and the file is written afterwards.
        if (in) {
            if (file==null) {
                dialogInit.readFile();
            }
            else {
                dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        //入力DXFファイル(フォルダ)
        dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", in);
        //処理対象
        dialogInit.updateIni(jRadioButtonTargetLine, "jRadioButtonTargetLine", in);
        dialogInit.updateIni(jRadioButtonTargetPolyline, "jRadioButtonTargetPolyline", in);
        dialogInit.updateIni(jRadioButtonTargetBoth, "jRadioButtonTargetBoth", in);
        //出力DXFファイル(フォルダ)
        dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", in);
        if (!in) {
            if (file==null) {
                dialogInit.saveFile();
            }
            else {
                dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        else {
            // After loading, updateEnabled runs; its body is empty, so this call changes nothing.
            updateEnabled();
        }
    }

    private void updateEnabled() {
    }

    /**
     * 処理開始前に初期化する。
     */
    void initialize() {
        // Must be called before each setVisible so that a closing that is neither OK nor Cancel
        // does not keep an earlier true.
        isOK = false;
    }

    /**
     * 実行したか。
     * @return 実行したらtrue
     */
    boolean isOK() {
        return isOK;
    }

    /**
     * DXF入力フォルダを返す。
     * @return DXF入力フォルダ
     */
    String getOpenDxf() {
        return jTextFieldOpenDxf.getText();
    }

    /**
     * 処理対象がラインか。
     * @return 処理対象=ライン
     */
    boolean isTargetLine() {
        return jRadioButtonTargetLine.isSelected();
    }

    /**
     * 処理対象がポリラインか。
     * @return 処理対象=ポリライン
     */
    boolean isTargetPolyline() {
        return jRadioButtonTargetPolyline.isSelected();
    }

    /**
     * 処理対象がラインとポリラインか。
     * @return 処理対象=ラインとポリライン
     */
    boolean isTargetBoth() {
        return jRadioButtonTargetBoth.isSelected();
    }

    /**
     * DXF出力フォルダを返す。
     * @return DXF出力フォルダ
     */
    String getSaveDxf() {
        return jTextFieldSaveDxf.getText();
    }

    /**
     * 値が正しいかチェックする。
     * @return 正しければtrue、もし間違っていればfalse
     */
    private boolean checkValid() {
        // Each folder field is checked through SwingUtil.checkString with its label for the
        // message, and the first failure stops validation.
        if (!SwingUtil.checkString(this.getTitle(), "DXFファイル入力フォルダ", jTextFieldOpenDxf)) {
            return false;
        }
        //出力DXFファイル(フォルダ)
        if (!SwingUtil.checkString(this.getTitle(), "DXFファイル出力フォルダ", jTextFieldSaveDxf)) {
            return false;
        }
        // The comparison is on the exact text, so paths that differ only in spelling pass; the
        // rule matters because the action names each output file after its input file.
        if (jTextFieldOpenDxf.getText().compareTo(jTextFieldSaveDxf.getText())==0) {
            appMediator.showWarningDialog("DXFの入力フォルダと出力フォルダが同じです");
            return false;
        }
        return true;
    }

    /**
     * ダイアログを、フレームの中心に移動する。
     * @param frame フレーム
     */
    void setLocationToCenter(JFrame frame) {
        // For a frame at (100, 50) of 800×600 and a 400×300 dialog, the point moves by (200, 150)
        // to (300, 200) and is then clamped to the screen.
        Dimension dialogSize = this.getSize();
        Dimension frameSize = frame.getSize();
        Dimension screenSize = this.getToolkit().getScreenSize();
        Point p = frame.getLocation();
        p.translate((frameSize.width-dialogSize.width)/2, (frameSize.height-dialogSize.height)/2);
        // The clamp keeps the dialog's left and top edges on screen; if the dialog is wider than
        // the screen, x becomes 0.
        p.x = Math.max(0, Math.min(p.x, screenSize.width-this.getSize().width));
        p.y = Math.max(0, Math.min(p.y, screenSize.height-this.getSize().height));
        this.setLocation(p.x, p.y);
    }

    /**
     * [OK]押下
     */
    private void processOk() {
        //値が正しいかチェックする
        if (!checkValid()) {
            return;
        }
        //iniへ保存
        updateIni(false, null);
        // isOK is set only after validation passes and the settings are saved to the defaults.
        isOK = true;
        // Disposing ends the modal wait in the action's setVisible call.
        this.dispose();
    }

    /**
     * [キャンセル]押下
     */
    private void processCancel() {
        // Cancel does not write settings, so edits made in this showing still sit in the fields on
        // the next showing but are not saved to the defaults.
        isOK = false;
        this.dispose();
    }

    /**
     * 設定をファイルに保存。
     */
    private void processInitSave() {
        File file = DialogInit.getFileSave(this.getTitle(), this);
        // If no file is returned, nothing is saved.
        if (file!=null) {
            updateIni(false, file);
        }
    }

    /**
     * ファイルから設定を読み込む。
     */
    private void processInitOpen() {
        File file = DialogInit.getFileOpen(this.getTitle(), this);
        if (file!=null) {
            // Loaded values replace the field contents but leave isOK unchanged; they reach the
            // defaults only when OK is pressed.
            updateIni(true, file);
        }
    }
}
