/*
 * Modal dialog that asks for save options when a TIN is written, holding one option panel chosen
 * by the file type given to the constructor. The caller runs initialize with a message and tab
 * texts, shows the dialog, then reads isOK and the getter for its panel. Because initialize resets
 * isOK, one dialog can be shown again. The panel loads its settings right after construction
 * through updateIni(true), and stores them through updateIni(false) only when OK is pressed.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import ixdefen.file.dxf.TINDxfWritePanel;
import ixdefen.file.wrl.WRLWritePanel;
import ixdefen.main.AppMediator;
import ixdefen.util.ErrorLog;

//TINを保存のダイアログ
class TINWriteDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    //キャンセルで False
    private boolean isOK = false;

    //書き込みパネル
    private TINTxtWritePanel tinTxtWritePanel;
    private TINDxfWritePanel tinDxfWritePanel;
    private WRLWritePanel tinWrlWritePanel;

    private JPanel jPanelNorth =  new JPanel();
    private JPanel jPanelCenter = new JPanel();
    private JPanel jPanelSouth =  new JPanel();
    private JButton jButtonOK = new JButton();
    private JButton jButtonCancel = new JButton();
    private TitledBorder titledBorder1;
    private ButtonGroup buttonGroupOverlap = new ButtonGroup();
    private TitledBorder titledBorder2;
    private JTextArea jTextAreaMessage = new JTextArea();

    /**
     * saveFileType 13 adds the TXT panel, 14 the WRL panel and 15 the DXF panel. 16 adds none, and
     * any other value is logged and also leaves the centre empty. As a result, at most one panel
     * field is non-null.
     */
    TINWriteDialog(
        String title,  //タイトル
        int saveFileType,  //保存ファイルタイプ
        AppMediator appMediator)
    {
        this.setTitle(title);
        //保存形式別のオプションパネル
        switch(saveFileType) {
        case 13:
            //TINファイル(.txt)
            tinTxtWritePanel = new TINTxtWritePanel(title,true,false);
            jPanelCenter.add(tinTxtWritePanel, null);
            break;
        case 14:
            tinWrlWritePanel = new WRLWritePanel(title,false);
            jPanelCenter.add(tinWrlWritePanel, null);
            break;
        case 15:
            tinDxfWritePanel = new TINDxfWritePanel(title);
            jPanelCenter.add(tinDxfWritePanel, null);
            break;
        case 16:
            break;
        default:
            ErrorLog.println("TINWriteDialog::TINWriteDialog fileType="+saveFileType);
            break;
        }

        //GUIエディタによる初期化
        try {
            // An exception while building the layout is only printed, so the dialog is still
            // constructed and updateIni still runs.
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        updateIni(true);
    }
    //GUIエディタによる初期化
    private void jbInit() throws Exception {
        titledBorder1 = new TitledBorder("");
        titledBorder2 = new TitledBorder("");
        // Because the dialog is modal, setVisible(true) blocks the caller until OK, cancel or the
        // close box disposes it, which is why isOK can be read right after that call.
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        //モーダル
        this.setModal(true);

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    jButtonOK_actionPerformed(ae);
                }
            });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    jButtonCancel_actionPerformed(ae);
                }
            });
        titledBorder1.setTitle("チェック項目");
        titledBorder2.setTitle("オプション");
        jTextAreaMessage.setBackground(new Color(236, 233, 216));
        // This placeholder text is shown until initialize replaces it with the save file message.
        jTextAreaMessage.setText("jTextArea1");
        jPanelNorth.setBorder(BorderFactory.createEtchedBorder());
        jPanelNorth.add(jTextAreaMessage, null);
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        this.getContentPane().add(jPanelSouth,  BorderLayout.SOUTH);
        this.getContentPane().add(jPanelNorth,  BorderLayout.NORTH);
        //入力パネルによる
        this.getContentPane().add(jPanelCenter,BorderLayout.CENTER);
    }
    /**
     * Each panel is null-checked because only the one matching the save type exists; the flag is
     * passed to that panel unchanged.
     */
    private void updateIni(boolean toMember) {
        if(tinTxtWritePanel!=null) {
            tinTxtWritePanel.updateIni(toMember);
        }
        if(tinWrlWritePanel!=null) {
            tinWrlWritePanel.updateIni(toMember);
        }
        if(tinDxfWritePanel!=null) {
            tinDxfWritePanel.updateIni(toMember);
        }
    }

    /**
     * Must be called before each showing, because it clears isOK so that an earlier OK does not
     * carry over. The DXF panel's initialize takes no tab texts.
     */
    void initialize(String saveFileInfo, String[] tabTexts) {
        this.isOK  = false;
        this.jTextAreaMessage.setText(saveFileInfo);
        
        if(tinTxtWritePanel!=null) {
            tinTxtWritePanel.initialize(tabTexts);
        }
        if(tinWrlWritePanel!=null) {
            tinWrlWritePanel.initialize(tabTexts);
        }
        if(tinDxfWritePanel!=null) {
            tinDxfWritePanel.initialize();
        }
    }

    boolean isOK() {
        return isOK;
    }

    /**
     * These getters return null for every panel that does not match the save type, so the caller
     * reads the one it asked for.
     */
    TINTxtWritePanel getTinTxtWritePanel() {
        return tinTxtWritePanel;
    }
    WRLWritePanel getTinWrlWritePanel() {
        return tinWrlWritePanel;
    }
    TINDxfWritePanel  getTinDxfWritePanel() {
        return tinDxfWritePanel;
    }

    //親ウインドウの中央にダイアログを配置
    void setLocationToCenter(JFrame frameParent) {
        //自分のサイズ
        Dimension dialogSize = this.getSize();
        //親の大きさ
        Dimension frmSize = frameParent.getSize();
        //絶対位置
        Point loc = frameParent.getLocation();
        //画面サイズ
        Dimension screenSize =  getToolkit().getScreenSize();

        //まず親ダイアログの絶対位置を求めて、そこから求める
        loc.translate((frmSize.width - dialogSize.width) / 2, (frmSize.height - dialogSize.height) / 2);
        // After centring on the parent, the corner is clamped to the screen: first to no more than
        // the screen size minus the dialog size, then to no less than zero, so a dialog larger
        // than the screen sits at 0. For a parent at (100,100) sized 800x600 and a 400x300 dialog,
        // the result is (300,250). The dialog must already be packed, or it is centred as a
        // zero-size point.
        loc.x = Math.max(0,Math.min(loc.x, screenSize.width - getSize().width));
        loc.y = Math.max(0,Math.min(loc.y, screenSize.height - getSize().height));
        this.setLocation(loc.x,loc.y);
    }

    //OK
    private void jButtonOK_actionPerformed(ActionEvent e) {
        // Settings are written back from the panel before the flag is set and the dialog is
        // disposed. Cancel and the close box skip this step, so the stored settings stay as they
        // were.
        updateIni(false);
        isOK = true; //OK
        this.dispose();
    }

    //キャンセル
    private void jButtonCancel_actionPerformed(ActionEvent e) {
        isOK = false;
        this.dispose();
    }
}
