/*
 * A modal Swing dialog that collects the settings for splitting polygon or multipatch shapefiles
 * into DXF 3DFace entities: an input shapefile folder, a field name to write as text, a text
 * height, a Z value for 2D polygons and a DXF output folder. The constructor builds the layout and
 * then loads stored values through DialogInit, keyed by the dialog title, so they replace the
 * defaults set in jbInit. OK validates the two folder fields, stores all five values, sets isOK
 * and disposes. The caller reads isOK() and the getters after the modal dialog returns. The save
 * and open setting buttons write or read the same five values to a file the user picks.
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.LastFolder;
import ixdefen.util.StringUtil;

/**
 * ポリゴンあるいはマルチパッチのシェープファイルを3DFaceに分解するとき
 */
class SHPToDxf3DFace0Dialog extends JDialog {

private static final long serialVersionUID = 1L;
    
    /** ... ボタンのファイルチューザを保持 */
    private JFileChooser jFileChooserOpenShp, jFileChooserSaveDxf;
    /**
     * Becomes true only in processButtonOk after validation passes; cancel and initialize() reset
     * it, and closing the window leaves it unchanged.
     */
    private boolean isOK;
    
    /**
     * Used only to supply getLandReport() when settings are read from or written to a user-chosen
     * file.
     */
    private AppMediator appMediator;

    /**
     * シェープファイル入力フォルダ
     */
    private final JTextField jTextFieldOpenShp = new JTextField();
    
    private final JTextField jTextFieldSaveDxf = new JTextField();
    
    private final JTextField jTextFieldFieldName = new JTextField();
    
    /**
     * 南 ok cancel
     */
    private final JPanel jPanelSouth = new JPanel();
    
    private final JButton jButtonOk = new JButton();
    
    private final JButton jButtonCancel = new JButton();
    
    private final JPanel jPanelCenter = new JPanel();
    
    private final BorderLayout borderLayout1 = new BorderLayout();
    
    private final JPanel jPanelOpenShp = new JPanel();
    
    private final JButton jButtonSelectOpenShp = new JButton();
    
    private final BorderLayout borderLayout2 = new BorderLayout();
    
    private final JButton jButtonSelectSaveDxf = new JButton();
    
    private final JPanel jPanelSaveDxf = new JPanel();
    
    private final BorderLayout bl_jPanelSaveDxf = new BorderLayout();
    
    private final JButton jButtonInitSave = new JButton();
    
    private final JButton jButtonInitOpen = new JButton();
    
    private final JTextField jTextFieldElevation = new JTextField();
    
    /**
     * Stored under the key "jTextFieldTextHeight", not its own name; changing that key would stop
     * previously stored heights from loading.
     */
    private final JTextField jTextFieldTextHeightZzz = new JTextField();
    
    private final JPanel jPanelTextHeight = new JPanel();
    
    private final JButton jButtonHelp = new JButton("ヘルプ");
    /**
     * Spacer labels fill rows 2 and 6 of the seven-row centre grid.
     */
    private final JLabel jLabelSpace0 = new JLabel("");

    private final JLabel jLabelSpace1 = new JLabel("");
    /**
     * コンストラクタ
     * @param strTitle タイトル
     * @param appMediator アプリケーションの仲介者
     */
    SHPToDxf3DFace0Dialog(String strTitle, AppMediator appMediator) {
        setTitle(strTitle);
        this.appMediator = appMediator;
        try {
            // If layout setup throws, the trace is printed and construction continues, so the
            // dialog may appear incomplete but still loads settings.
            jbInit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Runs after jbInit so stored values overwrite the defaults "TFID", "1.0" and "0.0".
        updateIni(true, null);
    }
    
    private void jbInit() throws Exception {
        getContentPane().setLayout(borderLayout1);
        jButtonOk.setText("OK");
        jButtonOk.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                processButtonOk();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                processButtonCancel();
            }
        });
        // A title-bar close disposes without calling processButtonCancel, so isOK keeps whatever
        // value it had.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        
        // Being modal, setVisible(true) blocks the caller until dispose(), which is what lets the
        // caller read isOK() right after.
        this.setModal(true);
        
        jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
        
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                processButtonInitSave();
            }
        });
        
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                processButtonInitOpen();
            }
        });
        
        jButtonSelectOpenShp.setText("選択...");
        jButtonSelectOpenShp.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                selectOpenShp();
            }
        });
        
        // Seven rows match the seven components added below in order; an eighth would make
        // GridLayout compute (8+7-1)/7 = 2 columns.
        jPanelCenter.setLayout(new GridLayout(7, 1));
        
        jPanelOpenShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), 
        		"ポリゴンあるいはマルチパッチのシェープファイル入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelOpenShp.setLayout(borderLayout2);
        
        jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);
        
        jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
        jPanelOpenShp.add(jButtonSelectOpenShp, BorderLayout.EAST);
        
        jPanelCenter.add(jPanelOpenShp, null);
        
        jPanelCenter.add(jLabelSpace0);
        /* テキスト出力するフィールド名と文字高 */
        {
            JPanel jPanelFieldName = new JPanel();
            jPanelFieldName.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "テキストとして出力するフィールド名", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
            
            jPanelCenter.add(jPanelFieldName);
            
            // Zero rows and five columns: the single text field takes one fifth of the panel
            // width.
            jPanelFieldName.setLayout(new GridLayout(0, 5));
            
            
            jTextFieldFieldName.setText("TFID");
            
            jTextFieldTextHeightZzz.setText("1.0");
            
            jTextFieldTextHeightZzz.setHorizontalAlignment(SwingConstants.RIGHT);
            
            jTextFieldFieldName.setHorizontalAlignment(SwingConstants.LEFT);
    
            jPanelFieldName.add(jTextFieldFieldName);
            
            jPanelTextHeight.setBorder(new TitledBorder(null, "DXFのテキストの文字高", TitledBorder.LEADING, TitledBorder.TOP, null, null));
            jPanelTextHeight.setLayout(new GridLayout(0, 5));
            jPanelTextHeight.add(jTextFieldTextHeightZzz, BorderLayout.CENTER);
    
            jPanelCenter.add(jPanelTextHeight);
        }
        {
            JPanel jPanelElevation = new JPanel();
            
            jPanelElevation.setBorder(
                    new TitledBorder(UIManager.getBorder("TitledBorder.border"), 
                    		"2次元のポリゴンの場合のDXFのZ値", 
                    		TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
            jPanelElevation.setLayout(new GridLayout(0, 5));
    
            jPanelCenter.add(jPanelElevation);
            
            
            jTextFieldElevation.setText("0.0");
            
            jTextFieldElevation.setHorizontalAlignment(SwingConstants.RIGHT);
    
            jPanelElevation.add(jTextFieldElevation, BorderLayout.CENTER);
            

        }
        
        jPanelSouth.add(jButtonOk, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        
        getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
        
        jButtonHelp.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                DialogHelp.processHelp("SHPToDxf3DFace0Dialog");
            }
        });
        jPanelSouth.add(jButtonHelp);
        
        getContentPane().add(jPanelCenter, BorderLayout.CENTER);

        jButtonSelectSaveDxf.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                selectSaveDxf();
            }
        });
        
        // Added here so it lands in row 6, just before the output folder panel in row 7; row order
        // follows add order.
        jPanelCenter.add(jLabelSpace1);
        
        jButtonSelectSaveDxf.setText("選択...");
        
        jTextFieldSaveDxf.setHorizontalAlignment(SwingConstants.LEFT);
        
        jPanelSaveDxf.setBorder(
                new TitledBorder(UIManager.getBorder("TitledBorder.border"), 
                		"3DFaceのDXFファイル出力フォルダ", 
                		TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelSaveDxf.setLayout(bl_jPanelSaveDxf);
        
        jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
        jPanelSaveDxf.add(jButtonSelectSaveDxf, BorderLayout.EAST);
        
        jPanelCenter.add(jPanelSaveDxf, null);
    }
    
    /**
     * isGet true loads values (from the default store when file is null, else from the chosen
     * file) into the fields; false copies the fields out and saves. The same five key and field
     * pairs serve both directions, so every field round-trips.
     */
    private void updateIni(boolean isGet, File file) {
        DialogInit dlgInit = new DialogInit(getTitle());
        
        if( isGet ) {
            if( file == null ) {
                dlgInit.readFile();
            }
            else {
            	dlgInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        
        // 各要素をセットあるいはゲットする
        dlgInit.updateIni( jTextFieldOpenShp, "jTextFieldOpenShp", isGet);
        
        dlgInit.updateIni( jTextFieldFieldName, "jTextFieldFieldName", isGet);
        
        dlgInit.updateIni( jTextFieldTextHeightZzz, "jTextFieldTextHeight", isGet);
        
        dlgInit.updateIni( jTextFieldElevation, "jTextFieldElevation", isGet);
        
        dlgInit.updateIni( jTextFieldSaveDxf, "jTextFieldSaveDxf", isGet);
        
        if( !isGet ) { // セット
            if( file == null ) {
                dlgInit.saveFile();
            }
            else {
                dlgInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        else { // ゲット
            updateEnabled();
        }
    }
    
    /**
     * 有効無効設定
     */
    private void updateEnabled() {
    }
    
    void initialize() {
        isOK = false;
    }
    
    /**
     * 入力チェック
     * @return 入力エラー無しの時は、真を返す
     */
    private boolean checkValid() {
        // Only the two folder fields are checked, since the height and elevation getters fall back
        // to defaults; checking stops at the first failure, so the output folder is checked only
        // when the input folder passes.
        if( !SwingUtil.checkString(getTitle(), 
        		"ポリゴンあるいはマルチパッチのシェープファイル入力フォルダ", 
        		jTextFieldOpenShp) ) {
            return false;
        }
        
        if( !SwingUtil.checkString(getTitle(), 
        		"3DFaceのDXFファイル出力フォルダ", 
        		jTextFieldSaveDxf) ) {
            return false;
        }
        
        return true;
    }
    
    /**
     * @return OKが選択されたかどうか
     */
    boolean isOK() {
        return isOK;
    }
    
    /**
     * @return 入力されたシェープファイル入力フォルダ
     */
    String getOpenShp() {
        return jTextFieldOpenShp.getText();
    }
    
    String getFieldName() {
        return jTextFieldFieldName.getText();
    }
    
    double getTextHeight() {
        // Empty or non-numeric text yields 1.0; for example "abc" gives 1.0, while text
        // StringUtil.isNumber accepts, such as "2.5", is parsed to 2.5.
        String str = jTextFieldTextHeightZzz.getText();
        if( (str == null) || str.length()==0 ) {
            return 1.0;
        }
        if( !StringUtil.isNumber(str) ) {
            return 1.0;
        }
        return StringUtil.parseDouble(str);
    }
    
    double getElevation() {
        // Same fallback scheme as getTextHeight but with 0.0, so a blank field puts 2D polygons at
        // Z = 0.0.
        String str = jTextFieldElevation.getText();
        if( (str == null) || str.length() == 0 ) {
            return 0.0;
        }
        if( !StringUtil.isNumber(str) ) {
            return 0.0;
        }
        return StringUtil.parseDouble(str);
    }
    
    String getSaveDxf() {
        return jTextFieldSaveDxf.getText();
    }
    
    private void selectOpenShp() {
        
        // The chooser is created once and reused, so later opens in this dialog start where the
        // last browse ended; the first start folder comes from LastFolder slot 213.
        if( jFileChooserOpenShp == null ) {
            jFileChooserOpenShp = new JFileChooser();
            
            // The field holds a folder, not a single .shp file.
            jFileChooserOpenShp.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            
            LastFolder.updateCurrentDirectory(jFileChooserOpenShp, 213);
        }
        
        // Cancel or an error leaves the text field unchanged.
        if( jFileChooserOpenShp.showOpenDialog(this) != JFileChooser.APPROVE_OPTION ) {
            return;
        }
        
        File file = jFileChooserOpenShp.getSelectedFile();
        if( file==null ) {
            return;
        }

        // Records the pick in slot 213, the same slot read above, so the next new chooser starts
        // there.
        LastFolder.setFolderName(file, 213, "shp");
        
        jTextFieldOpenShp.setText(file.getAbsolutePath());
    }
    
    private void selectSaveDxf() {
        
        // Mirrors selectOpenShp with slot 199 and a save dialog.
        if( jFileChooserSaveDxf == null ) {
            jFileChooserSaveDxf = new JFileChooser();
            
            jFileChooserSaveDxf.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            
            LastFolder.updateCurrentDirectory(jFileChooserSaveDxf, 199);
        }
        
        if( jFileChooserSaveDxf.showSaveDialog(this) != JFileChooser.APPROVE_OPTION ) {
            return;
        }
        
        File file = jFileChooserSaveDxf.getSelectedFile();
        if( file==null ) {
            return;
        }

        // Remembered in slot 199 so the next new output chooser starts here.
        LastFolder.setFolderName(file, 199, "dxf");
        
        jTextFieldSaveDxf.setText(file.getAbsolutePath());
    }
    
    /**
     * 親フレームの中心にセットする
     * @param jFrameParent 親フレーム
     */
    void setLocationToCenter(JFrame jFrameParent) {
        // Must run after the dialog is sized, since getSize() drives the offset. Example: parent
        // at (100,50) sized 800x600 and dialog 400x300 gives (100+200, 50+150) = (300,200).
        Dimension dim = getSize();
        Dimension dimParent = jFrameParent.getSize();
        Dimension dimScreen = getToolkit().getScreenSize();
        Point p = jFrameParent.getLocation();
        p.translate((dimParent.width-dim.width)/2, (dimParent.height-dim.height)/2);
        
        // Clamps into [0, screen size minus dialog size]; a dialog larger than the screen has a
        // negative upper bound, so max pins it to 0.
        p.x = Math.max(0, Math.min(p.x, (dimScreen.width-getSize().width)));
        p.y = Math.max(0, Math.min(p.y, (dimScreen.height-getSize().height)));
        setLocation(p.x, p.y);
    }

    private void processButtonOk() {
        // On invalid input the dialog stays open and isOK stays false.
        if( !checkValid() ) {
            return;
        }
        
        // Saving to the default store before dispose() lets the next dialog instance restore these
        // values.
        this.updateIni(false, null);
        
        isOK = true;
        dispose();
    }
    
    private void processButtonCancel() {
        // Cancel stores nothing, so edits made in this session are lost.
        isOK = false;
        dispose();
    }
    
    private void processButtonInitSave() {
        // A null result, as when the file dialog is dismissed, skips saving.
        File fileSave = DialogInit.getFileSave(getTitle(), this);
        if( fileSave != null ) {
            updateIni(false, fileSave);
        }
    }
    
    private void processButtonInitOpen() {
        File fileOpen = DialogInit.getFileOpen(getTitle(), this);
        if( fileOpen != null ) {
            // Loading from a file overwrites all five fields with that file's values.
            updateIni(true, fileOpen);
        }
    }
}
