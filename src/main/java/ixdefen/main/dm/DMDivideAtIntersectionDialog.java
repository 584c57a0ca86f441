/*
 * Modal dialog that collects two comma-separated lists of classification codes: the lines to cut
 * and the lines to cut them at. Each list has a selector sub-dialog that rewrites its text field.
 * The no-argument constructor only builds the widgets. The full constructor stores the code
 * counts, then loads saved settings through updateIni, which also creates both selectors. The
 * caller resets the dialog with initialize before each reuse and, once it closes, reads isOK and
 * the parsed codes through getClassCodeTar and getClassCodeRef. OK validates the input, saves the
 * settings and disposes the dialog; the two settings buttons save to or load from a file the user
 * picks.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * 線を他の線との交差位置で分割するダイアログ　
 */
public class DMDivideAtIntersectionDialog extends JDialog {
    private static final long serialVersionUID = 1;
    
    /** 2D線の分類コードの数 */
    private int[] count2D;
    /** 3D線の分類コードの数 */
    private int[] count3D;
    /** 拡張DMの場合true */
    private boolean isExtendDm;

    private JFrame jFrame;
    private AppMediator appMediator;
    private boolean isOK;  // ユーザがＯＫボタンを押した場合true 
    /**
     * Created only when settings are loaded in updateIni; the select handlers check for null
     * before use.
     */
    private ElemSelectDialog elemSelectDialogTar;
    private ElemSelectDialog elemSelectDialogRef;
    /**
     * The text fields are the only source of the codes the action reads; the selectors only write
     * their choices back into them.
     */
    private JTextField jTextFieldClassCodeTar;
    private JTextField jTextFieldClassCodeRef;
    
    /**
     * コンストラクタ
     */
    public DMDivideAtIntersectionDialog() {
        // Builds only the widgets; appMediator and the counts stay unset, so no settings are
        // loaded here.
        JPanel jPanelAll = new JPanel();
        this.getContentPane().add(jPanelAll, BorderLayout.CENTER);
        jPanelAll.setLayout(new GridLayout(2, 1, 0, 0));
        
        JPanel jPanelTar = new JPanel();
        jPanelTar.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象の線(E2)の分類コード", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelAll.add(jPanelTar);
        jPanelTar.setLayout(new BorderLayout(0, 0));
        
        jTextFieldClassCodeTar = new JTextField();
        // Starting values that saved settings may replace when updateIni loads them.
        jTextFieldClassCodeTar.setText("7101,7102,7103,7104,7105,7106,7107,7108");
        jPanelTar.add(jTextFieldClassCodeTar, BorderLayout.CENTER);
        jTextFieldClassCodeTar.setColumns(10);
        
        JButton jButtonSelectTar = new JButton("選択");
        jButtonSelectTar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                processSelectClassCodeTar();
            }
        });
        jPanelTar.add(jButtonSelectTar, BorderLayout.EAST);
        
        JPanel jPanelRef = new JPanel();
        jPanelRef.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "参照の線(E2)の分類コード", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelAll.add(jPanelRef);
        jPanelRef.setLayout(new BorderLayout(0, 0));
        
        jTextFieldClassCodeRef = new JTextField();
        jTextFieldClassCodeRef.setText("7521");
        jTextFieldClassCodeRef.setColumns(10);
        jPanelRef.add(jTextFieldClassCodeRef, BorderLayout.CENTER);
        
        JButton jButtonSelectRef = new JButton("選択");
        jButtonSelectRef.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                processSelectClassCodeRef();
            }
        });
        jPanelRef.add(jButtonSelectRef, BorderLayout.EAST);
        
        JPanel jPanel1 = new JPanel();
        this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
        jPanel1.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        
        JButton jButton1 = new JButton("OK");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                processButtonOk();
            }
        });
        jPanel1.add(jButton1);
        
        JButton jButton2 = new JButton("キャンセル");
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                processButtonCancel();
            }
        });
        jPanel1.add(jButton2);
        
        JButton jButton3 = new JButton("設定を保存");
        jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                processButtonInitSave();
            }
        });
        jPanel1.add(jButton3);
        
        JButton jButton4 = new JButton("設定を開く");
        jButton4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                processButtonInitOpen();
            }
        });
        jPanel1.add(jButton4);
        
        JButton jButton5 = new JButton("ヘルプ");
        jButton5.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                DialogHelp.processHelp("DMDivideAtIntersectionDialog");
            }
        });
        jPanel1.add(jButton5);
    }

    /**
     * コンストラクタ 
     */
    public DMDivideAtIntersectionDialog(
            String title,           // in, not null 
            int[] count2D,          // in, not null 2D線の分類コードの数
            int[] count3D,          // in, not null 3D線の分類コードの数
            boolean isExtendDm,     // in 拡張DMの場合true 
            AppMediator appMediator // in, not null
    ) {
        // this() must run first so the text fields exist before updateIni writes loaded values
        // into them. The counts are stored before updateIni because the selectors are initialized
        // with them.
        this();
        setTitle(title);
        
        this.appMediator = appMediator;
        this.count2D = count2D;
        this.count3D = count3D;
        this.isExtendDm = isExtendDm;
        jFrame = appMediator.getLandFrame();
        this.appMediator = appMediator;

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Being modal makes the caller's setVisible block until the dialog is disposed.
        setModal(true);

        updateIni(true, null);
        Chk.wrt("DMDivideAtIntersectionDialog::DMDivideAtIntersectionDialog menuName=" + title);
    }
    
    /**
     * 設定を読み込む(isLoad=true)または保存する(isLoad=false) 
     */
    private void updateIni(
            boolean isLoad,    // in 
            File file          // in, nullの場合は既定の設定ファイル 
    ) {
        // Settings are keyed by the dialog title, so they are shared with any dialog built under
        // the same title.
        DialogInit dialogInit = new DialogInit(getTitle());
        if (isLoad) {
            if (file == null) {
                dialogInit.readFile();
            }
            else {
                dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        // The same calls serve both directions; isLoad decides whether each field is read from or
        // written to the settings.
        dialogInit.updateIni(jTextFieldClassCodeTar, "jTextFieldClassCodeTar", isLoad);
        dialogInit.updateIni(jTextFieldClassCodeRef, "jTextFieldClassCodeRef", isLoad);
        if (!isLoad) {
            // On save, each flag array is written only when its field has at least one valid code,
            // so an empty or all-invalid field writes no flags for that list.
            boolean[] classCodeTarArray = new boolean[10000];
            boolean[] classCodeRefArray = new boolean[10000];
            int numClassCodeTar = getClassCodeTar(classCodeTarArray);
            if (numClassCodeTar > 0) {
                dialogInit.updateIni(classCodeTarArray, "classCodeTar", isLoad);
            }
            int numClassCodeRef = getClassCodeRef(classCodeRefArray);
            if (numClassCodeRef > 0) {
                dialogInit.updateIni(classCodeRefArray, "classCodeRef", isLoad);
            }
            if (file == null) {
                dialogInit.saveFile();
            }
            else {
                dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        else {
            // On load, the arrays start all false and are filled from the settings to become the
            // selectors' initial choices. Every load, including one from a file, replaces both
            // selector dialogs with new ones.
            boolean[] classCodeTarArray = new boolean[10000];
            boolean[] classCodeRefArray = new boolean[10000];
            dialogInit.updateIni(classCodeTarArray, "classCodeTar", true);
            dialogInit.updateIni(classCodeRefArray, "classCodeRef", true);
            // 分類コードの設定ダイアログを作成する
            elemSelectDialogTar = new ElemSelectDialog(
                    3, getTitle());
            elemSelectDialogTar.initialize(count2D, count3D, classCodeTarArray, isExtendDm);
            elemSelectDialogTar.pack();
            elemSelectDialogTar.setLocationToCenter(jFrame);
            elemSelectDialogRef = new ElemSelectDialog(
                    3, getTitle());
            elemSelectDialogRef.initialize(count2D, count3D, classCodeRefArray, isExtendDm);
            elemSelectDialogRef.pack();
            elemSelectDialogRef.setLocationToCenter(jFrame);
            updateEnabled();
        }
    }
    
    // パラメータの選択可能状態を更新する
    private void updateEnabled() {
    }

    /**
     * チェックダイアログを再使用するために画面項目を変更する 
     */
    void initialize(
            int[] count2D,          // in, not null 2D線の分類コードの数
            int[] count3D,          // in, not null 3D線の分類コードの数
            boolean isExtendDm      // in 拡張DMの場合true 
    ) {
        // Clearing isOK means that closing the window without pressing a button reads as a cancel.
        this.count2D = count2D;
        this.count3D = count3D;
        this.isExtendDm = isExtendDm;
        isOK = false;
    }
    
    /**
     * Validation covers only the target field; the reference field is checked later, when the
     * action finds no codes in it.
     */
    private boolean checkValid() {
        if(! SwingUtil.checkString(getTitle(), "分類コード", jTextFieldClassCodeTar)) {
            return false;
        }
        return true;
    }
    
    /**
     * ＯＫボタンの入力の場合、trueを返す 
     */
    boolean isOK() {
        return isOK;
    }
    
    /**
     * 対象の分類コードを調べる 
     */
    int getClassCodeTar(
            boolean[] classCodeArray     // out, not null 
    ) {
        // The array is cleared first, so stale flags never survive. For "7101,x,12000" only 7101
        // is set; "x" and 12000 are logged and skipped, and the result is 1. Duplicates are
        // counted each time, so "5,5" sets one flag but returns 2.
        for(int i = 0; i < classCodeArray.length; i++) {
            classCodeArray[i] = false;
        }
        String string0 = jTextFieldClassCodeTar.getText();
        if(string0 == null || string0.length() == 0) {
            return 0;
        }
        String[] stringArray = StringUtil.parseCommaToString(string0);
        if(stringArray == null || stringArray.length == 0) {
            ErrorLog.println("DMDivideAtIntersectionDialog::getClassCodeTar string0=[" + string0 + "]");
            return 0;
        }
        int ret = 0;
        for(int i = 0; i < stringArray.length; i++) {
            if(! StringUtil.isInsideInteger(stringArray[i])) {
                ErrorLog.println("DMDivideAtIntersectionDialog::getClassCodeTar not integer ["
                    + stringArray[i] + "] string0=[" + string0 + "]");
                continue;
            }
            int number = StringUtil.parseInt(stringArray[i]);
            if(number < 0 || number >= classCodeArray.length) {
                ErrorLog.println("DMDivideAtIntersectionDialog::getClassCodeTar number=[" 
                        + number + "] string0=[" + string0 + "]");
                continue;
            }
            classCodeArray[number] = true; 
            ret = ret + 1;
        }
        return ret;
    }
    
    /**
     * 参照の分類コードを調べる 
     */
    int getClassCodeRef(
            boolean[] classCodeArray     // out, not null 
    ) {
        // Same parsing rules as getClassCodeTar, applied to the reference field.
        for(int i = 0; i < classCodeArray.length; i++) {
            classCodeArray[i] = false;
        }
        String string0 = jTextFieldClassCodeRef.getText();
        if(string0 == null || string0.length() == 0) {
            return 0;
        }
        String[] stringArray = StringUtil.parseCommaToString(string0);
        if(stringArray == null || stringArray.length == 0) {
            ErrorLog.println("DMDivideAtIntersectionDialog::getClassCodeRef string0=[" + string0 + "]");
            return 0;
        }
        int ret = 0;
        for(int i = 0; i < stringArray.length; i++) {
            if(! StringUtil.isInsideInteger(stringArray[i])) {
                ErrorLog.println("DMDivideAtIntersectionDialog::getClassCodeRef not integer ["
                    + stringArray[i] + "] string0=[" + string0 + "]");
                continue;
            }
            int number = StringUtil.parseInt(stringArray[i]);
            if(number < 0 || number >= classCodeArray.length) {
                ErrorLog.println("DMDivideAtIntersectionDialog::getClassCodeRef number=[" 
                        + number + "] string0=[" + string0 + "]");
                continue;
            }
            classCodeArray[number] = true; 
            ret = ret + 1;
        }
        return ret;
    }
    
    /**
     * 位置を中央に変更する
     */
    void setLocationToCenter(JFrame parent) {
        // ダイアログの画面中央配置を求める
        Dimension thisSize      = this.getSize();
        Dimension parentSize    = parent.getSize();
        Dimension screenSize    = getToolkit().getScreenSize();
        Point parentPoint = parent.getLocation();
        // Example: a parent at (100,50) of size 800×600 and a dialog of 300×200 give (350,250).
        Point newLocation =
            new Point(
            parentPoint.x + (parentSize.width - thisSize.width)/2,
            parentPoint.y + (parentSize.height - thisSize.height)/2
        );

        // 画面内に収める
        newLocation.x = Math.max(0, Math.min(newLocation.x, screenSize.width - getSize().width));
        newLocation.y = Math.max(0, Math.min(newLocation.y, screenSize.height - getSize().height));
        this.setLocation(newLocation.x, newLocation.y);
    }
    
    private void processButtonOk() {
        if(! checkValid()) {
            return;
        }
        // Saving to the default settings file before marking OK means the next time the dialog is
        // built, it loads these values.
        updateIni(false, null);
        isOK = true;  // ユーザがＯＫボタンを押したことを示す 
        dispose();
    }
    
    private void processButtonCancel() {
        isOK = false;
        dispose();
    }
    
    private void processButtonInitSave() {
        // Nothing is saved if the file chooser returns no file.
        File file = DialogInit.getFileSave(this.getTitle(), this);
        if(file != null) {
            updateIni(false, file);
        }
    }
    
    private void processButtonInitOpen() {
        File file = DialogInit.getFileOpen(this.getTitle(), this);
        if(file != null) {
            updateIni(true, file);
        }
    }

    private void processSelectClassCodeTar() {
        if(elemSelectDialogTar == null) {
            ErrorLog.println("DMOrderBatchDialog null elemSelectDialogTar");
            return;
        }
        // The counts are refreshed so the selector reflects the data passed by the latest
        // initialize call.
        elemSelectDialogTar.initialize(count2D, count3D, isExtendDm);
        elemSelectDialogTar.setVisible(true);
        boolean[] classCodeArray = new boolean[10000];
        elemSelectDialogTar.getSelectedCode(classCodeArray);
        // 選択結果をjTextFieldにコピーする 
        String string0 = "";
        // Codes are joined in ascending order, so a selection of {12, 7101} becomes "12,7101". An
        // empty selection clears the field.
        for(int i = 0; i < classCodeArray.length; i++) {
            if(classCodeArray[i]) {
                if(string0.length() == 0) {
                    string0 = string0 + i;
                }
                else {
                    string0 = string0 + "," + i;
                }
            }
        }
        jTextFieldClassCodeTar.setText(string0);
    }
    
    private void processSelectClassCodeRef() {
        if(elemSelectDialogRef == null) {
            ErrorLog.println("DMOrderBatchDialog null elemSelectDialogRef");
            return;
        }
        // Mirrors processSelectClassCodeTar for the reference field and its selector.
        elemSelectDialogRef.initialize(count2D, count3D, isExtendDm);
        elemSelectDialogRef.setVisible(true);
        boolean[] classCodeArray = new boolean[10000];
        elemSelectDialogRef.getSelectedCode(classCodeArray);
        // 選択結果をjTextFieldにコピーする 
        String string0 = "";
        for(int i = 0; i < classCodeArray.length; i++) {
            if(classCodeArray[i]) {
                if(string0.length() == 0) {
                    string0 = string0 + i;
                }
                else {
                    string0 = string0 + "," + i;
                }
            }
        }
        jTextFieldClassCodeRef.setText(string0);
    }
}
