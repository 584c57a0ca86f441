/*
 * Modal Swing dialog that collects the settings for adding a numbered field: whether the input is
 * one file or a folder, the input path, the field name and the output path. The owning action
 * reads these through the package-level getters after the dialog closes. updateIni copies values
 * between the components and a settings store: it loads them on construction and on "open
 * settings", and saves them on OK and on "save settings". initialize must be called before each
 * showing, because it resets isOK, which only the OK button sets to true, and only after
 * checkValid passes.
 */
package ixdefen.main.shp;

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

//*******************************************************
//     シェープファイルにフィールドを追加
//*******************************************************
class SHPAddField01Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * menuName and classNameAction together key every DialogInit this dialog creates, and menuName
	 * also heads validation messages.
	 */
	private String menuName;
    private String classNameAction;
    private AppMediator appMediator;

    //戻り値 true:「OK」ボタンで戻る
    private boolean isOK;

    private final JTextField  jTextFieldOpenShp          = new JTextField();
    private final JTextField  jTextFieldFieldName          = new JTextField();
    private final JTextField  jTextFieldSaveShp         = new JTextField();

    private final JPanel      jPanelCenter           = new JPanel();
    private final JPanel      jPanelSouth             = new JPanel();
    private final JButton     jButtonOK              = new JButton();
    private final JButton     jButtonCancel          = new JButton();
    private final JPanel      jPanelOpenShp           = new JPanel();
    private final JButton     jButtonOpenShp          = new JButton();
    private final BorderLayout bl_jPanelOpenShp          = new BorderLayout();
    private final BorderLayout bl_jPanelSaveShp          = new BorderLayout();
    private final JButton     jButtonSaveShp         = new JButton();
    private final JPanel      jPanelSaveShp          = new JPanel();

    private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();

    private final JButton     jButtonInitSave        = new JButton();  //「設定を保存」ボタン
    private final JButton     jButtonInitOpen        = new JButton();  //「設定を開く」ボタン
    private final JPanel      jPanelFileOrFolder      = new JPanel();
    /**
     * Both radio buttons join buttonGroupFileOrFolder, so selecting one clears the other.
     */
    private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
    private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
    private final JButton     jButtonHelp            = new JButton();
    private final JPanel jPanelFieldName = new JPanel();

    //コンストラクタ
    SHPAddField01Dialog(String menu, String strClassName, File file, AppMediator mediator) {

        // JDialog() creates a dialog with no owner frame; placement is left to
        // setLocationToCenter.
        super();

		//タイトル
        setTitle(menu + " --- 「バッチ処理(複数メニュー指定)」対応");
        
        //設定ファイル保存用クラス名
        menuName = menu;
        classNameAction = strClassName;
        // These three fields must be set before the constructor's final updateIni call, which
        // builds DialogInit from the first two and passes the report from appMediator when a file
        // is given.
        appMediator = mediator;

        // Exceptions from building the layout are printed and swallowed, so construction carries
        // on to load the settings.
        try {
            jbInit();

        } catch (Exception exception) {
        	exception.printStackTrace();
        }
        
        //設定ファイル
        updateIni(true, file);
    }

    private void jbInit() throws Exception {

		//==========================
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                processButtonOk();
            }
        });

        //==========================
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                processButtonCancel();
            }
        });

        //==========================
        setModal(true);

        //==========================
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                processButtonInitSave();
            }
        });

        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                processButtonInitOpen();
            }
        });

        //--------------------------------------
        jPanelCenter.setLayout(new GridLayout(4, 1, 0,0));

        //--------------------------------------
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);

        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);

        //--------------------------------------
        this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        
        // The centre grid has four rows, filled in this order: the file/folder choice, the input
        // path, the field name and the output path.
        jPanelCenter.add(jPanelFileOrFolder);
        // In these TitledBorder calls, 4 and 2 are TitledBorder.LEADING justification and
        // TitledBorder.TOP position.
        jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"入力のファイル指定あるいはフォルダ指定",4,2,null,new Color(0, 0, 0)));
        jPanelFileOrFolder.setLayout(new GridLayout(0,2, 0,0));
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
        jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        // File mode is the starting choice until loaded settings replace it.
        jRadioButtonFileOrFolderFile.setSelected(true);
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);

        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

        //--------------------------------------
        jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelCenter.add(jPanelOpenShp);
        jPanelOpenShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"SHPファイル(入力)",4,2,null,new Color(0, 0, 0)));
        jPanelOpenShp.setLayout(bl_jPanelOpenShp);

        //--------------------------------------
        jButtonOpenShp.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The chooser receives the input text field and whether file mode is selected, so
                // it matches the current mode.
                DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenShp, 0, appMediator.getLandFrame());
            }
        });
        jButtonOpenShp.setText("選択...");
        jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
        jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);

        //--------------------------------------
        jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);

        //--------------------------------------
        jButtonSaveShp.setText("選択...");
        jButtonSaveShp.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShp, 0, appMediator.getLandFrame());
            }
        });

        //--------------------------------------
        jPanelFieldName.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"追加するフィールド名（半角10文字、全角5文字まで）",4,2,null,new Color(0, 0, 0)));
        jPanelCenter.add(jPanelFieldName);
        // With five columns and a single component, the name field takes one fifth of the panel
        // width.
        jPanelFieldName.setLayout(new GridLayout(0,5, 0,0));
        // "ID" is only the default; settings loaded afterwards replace it.
        jTextFieldFieldName.setText("ID");
        jTextFieldFieldName.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelFieldName.add(jTextFieldFieldName);

        //--------------------------------------
        jPanelCenter.add(jPanelSaveShp);
        jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"SHPファイル（出力）",4,2,null,new Color(0, 0, 0)));
        jPanelSaveShp.setLayout(bl_jPanelSaveShp);
        jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
        jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);

        //--------------------------------------
        this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

        //--------------------------------------
        jButtonHelp.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                DialogHelp.processHelp("SHPAddField01Dialog");
            }
        });
        jButtonHelp.setText("ヘルプ");
        jPanelSouth.add(jButtonHelp);
    }

    //規定の設定を読み込む/保存する
    void updateIni(boolean isInput, File file) {

        // A fresh DialogInit is made on every call, keyed by menuName and classNameAction.
        DialogInit dialogIni = new DialogInit(menuName, classNameAction);

        //規定ファイルを読み込む
        if (isInput) {
            // When loading, the store is read first so the updateIni calls below copy its values
            // into the components; a null file means the default settings, and a given path is
            // read with the application report passed along.
            if (file == null) {
                dialogIni.readFile();
            } else {
            	dialogIni.readFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        // The same key strings are used for reading and writing, so renaming one stops values
        // saved under the old key from loading.
        dialogIni.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isInput);
        dialogIni.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isInput);
        dialogIni.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isInput);
        dialogIni.updateIni(jTextFieldFieldName, "jTextFieldFieldName", isInput);
        dialogIni.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isInput);

        // When saving, the component values are gathered first and only then written out, to the
        // default settings for a null file or to the given path.
        if (!isInput) {
            //規定ファイルに保存する
            if (file == null) {
                dialogIni.saveFile();
            } else {
            	dialogIni.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            updateEnabled();
        }
    }

    private void updateEnabled() {
    }

    //初期化する
    void initialize() {

        updateEnabled();

        //戻り値をfalseにしておく。「OK」ボタンが押されたらtrueにする
        isOK = false;
    }

    //「OK」ボタンが押されたことを知らせる
    boolean isOK() {
        // Stays false after Cancel or closing the window, since only processButtonOk sets it to
        // true.
        return isOK;
    }

    boolean isFileOrFolderFile() {

        // false means folder mode, and the action then treats both paths as folders.
        return jRadioButtonFileOrFolderFile.isSelected();
    }

    String getOpenShp() {

        return jTextFieldOpenShp.getText();
    }

    String getFieldName() {

        // Returned as typed, untrimmed; the action checks for emptiness and byte length itself.
        return jTextFieldFieldName.getText();
    }

    String getSaveShp() {

        return jTextFieldSaveShp.getText();
    }

	//入力値チェック
    private boolean checkValid() {

        // Each path goes through SwingUtil.checkString in turn, and the first one that fails stops
        // validation.
        if (!SwingUtil.checkString(menuName, "SHPファイル（入力）", jTextFieldOpenShp)) {
        	return false;
        }

        if (!SwingUtil.checkString(menuName, "SHPファイル（出力）", jTextFieldSaveShp)) {
        	return false;
        }

        // In both file mode and folder mode the two paths are compared ignoring case, so "C:\Data"
        // and "c:\data" are rejected as the same path.
        if (jTextFieldOpenShp.getText().compareToIgnoreCase(jTextFieldSaveShp.getText()) == 0) {
            // After this warning the dialog stays open, because processButtonOk returns before
            // saving or closing.
            appMediator.showWarningDialog("SHPの入力と出力は別ファイル(別フォルダ)を指定して下さい");
        	return false;
		}

        return true;
    }

    //メインウインドウの中央に移動する
    void setLocationToCenter(JFrame lf) {

        // Call after pack so getSize gives the real dialog size.
        Dimension d1 = getSize();
        Dimension d2 = lf.getSize();
        Dimension d3 = getToolkit().getScreenSize();
        Point p = lf.getLocation();
        // Centres the dialog over the frame: a frame at (100,100) sized 800x600 and a dialog sized
        // 400x300 give (100+200, 100+150) = (300,250).
        p.translate((d2.width - d1.width) / 2, (d2.height - d1.height) / 2);
        // Clamping keeps the dialog on screen: x stays between 0 and the screen width minus the
        // dialog width, and y likewise with heights.
        p.x = Math.max(0, Math.min(p.x, d3.width - getSize().width));
        p.y = Math.max(0, Math.min(p.y, d3.height - getSize().height));
        this.setLocation(p.x, p.y);
    }

    //-----------------------------------
    //[OK]ボタンが押された
    //-----------------------------------
    private void processButtonOk() {

        //入力チェック
        if (!checkValid()) {
        	// Invalid input keeps the dialog open; on success the values are saved to the default
        	// settings before isOK is set and dispose ends the modal wait in processDialog.
        	return;
        }

        //ダイアログにて選択された値をメインダイアログ設定ファイルにアップデート(保存)する
        updateIni(false, null);

        //戻り値
        isOK = true;

        //ダイアログ終了
        dispose();
    }

    //-----------------------------------
    //[キャンセル]ボタンが押された
    //-----------------------------------
    private void processButtonCancel() {

        //戻り値
        isOK = false;

        //ダイアログ終了
        dispose();
    }

    //-----------------------------------
    //[設定を保存]ボタンが押された
    //-----------------------------------
    private void processButtonInitSave() {

        // A null file leaves everything unchanged; otherwise the current values are saved to that
        // file without closing the dialog.
        File file = DialogInit.getFileSave(menuName, this);
        if (file != null) {
            //ダイアログにて選択された値をメインダイアログ設定ファイルにアップデート(保存)する
            updateIni(false, file);
        }
    }

    //-----------------------------------
    //[設定を開く]ボタンが押された
    //-----------------------------------
    private void processButtonInitOpen() {

        File file = DialogInit.getFileOpen(menuName, this);
        // Loading from a chosen file overwrites the components but neither closes the dialog nor
        // changes isOK.
        if (file != null) {
            updateIni(true, file);
        }
    }
}
