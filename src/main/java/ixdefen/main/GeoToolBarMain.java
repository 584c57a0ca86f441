/*
 * Builds a Swing toolbar for undo and redo, a mouse operation mode selector, six vertical
 * display-shift buttons with a clear button, a 3D conversion button, a read-only status field, a
 * section redraw button and a help button. The constructor runs jbInit, which sizes each control,
 * loads its icon, wires its listener and adds it in order. The constructor then fills the combo
 * box and appends the help button. initialize must be called afterwards: it removes controls
 * according to AppOpt.getOptKeyType() and binds undo, redo and 3D to actions fetched by name from
 * AppMediator. Every handler forwards to the mediator or its select manager.
 */
package ixdefen.main;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import ixdefen.main.section.SectionMiscAction;
import ixdefen.swing.CopyPaste;
import ixdefen.swing.DialogHelp;
import ixdefen.util.AppOpt;
import ixdefen.util.ErrorLog;
import ixdefen.util.Lang;
import ixdefen.util.OptOpt;

/*===========================================================================*/
/**
 *                       追加ツールバー
 */
/*===========================================================================*/
public class GeoToolBarMain extends JToolBar {
    private static final long serialVersionUID = 1L;
    /**
     * Mediator given to the constructor. The handlers and initialize reach actions, the select
     * manager, the operation mode and redraw through it, so it must be set before any control
     * fires.
     */
    private AppMediator appMediator;
    /**
     * Item order sets the indices that jComboBoxMouse_actionPerformed maps to operation modes. The
     * fifth item, index 4, exists only when contour3D is true.
     */
    private JComboBox jComboBoxMouse = new JComboBox();
    private JButton jButtonUndo = new JButton();
    private JButton jButtonRedo = new JButton();
    /**
     * jLabel6 and jLabel7 hold two spaces each and only serve as gaps between groups of buttons.
     */
    private JLabel jLabel6 = new JLabel();
    /**
     * Suffixes 001, 010 and 100 match the steps 0.01, 0.1 and 1.0 passed to incrementUpShift,
     * which the tooltips call 1cm, 10cm and 1m.
     */
    private JButton jButtonShiftUp001 = new JButton();
    private JButton jButtonShiftDown001 = new JButton();
    private JButton jButtonShiftUp010 = new JButton();
    private JButton jButtonShiftDown010 = new JButton();
    private JButton jButtonShiftUp100 = new JButton();
    private JButton jButtonShiftDown100 = new JButton();
    private JButton jButtonShiftClear = new JButton();
    private JLabel jLabel7 = new JLabel();
    private JButton jButtonTo3D = new JButton();
    /**
     * Only key types 51 and 52 keep this field; initialize removes it for every other type.
     */
    private JTextField jTextFieldStatus = new JTextField();
    private JButton jButtonSection = new JButton();
    /**
     * Created with its label and added by the constructor after jbInit, so it sits after the
     * section button. initialize never removes it.
     */
    private final JButton jButtonHelp = new JButton("ヘルプ");
    
    /*===========================================================================*/
    /**
     * 追加ツールバー
     */
    public GeoToolBarMain(AppMediator appParam) {
        // Stored first because the listeners that jbInit registers call through appMediator when
        // they fire.
        appMediator = appParam;

        // jbInit adds its components only at its end, so an exception in it leaves those controls
        // off the toolbar. The exception is printed and construction goes on, so the combo items
        // and help button are still added.
        try {
            jbInit();
            
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }

        // 等高線の標高値設定を使うか
        boolean contour3D = false;
        // Key type 51 always offers the contour elevation item; every other type follows
        // OptOpt.optionContour3D().
        switch (AppOpt.getOptKeyType()) {
        case 51:
            contour3D = true;
            break;

        default:
            if (OptOpt.optionContour3D()) {
                contour3D = true;
            }
        }
        
        // 選択ボックス
        jComboBoxMouse.addItem("点移動・追加 : スナップ");
        jComboBoxMouse.addItem("点移動・追加 : 水平方向");
        jComboBoxMouse.addItem("点移動・追加 : 鉛直方向");
        jComboBoxMouse.addItem("点追加 : 延長");
        
        // ヘルプボタン
        jButtonHelp.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                DialogHelp.processHelp("GeoToolBarMain");
            }
        });
        add(jButtonHelp);
        
        
        // Added after the four fixed items so it always takes index 4, which the selection handler
        // maps to operation mode 4.
        if (contour3D) {
            jComboBoxMouse.addItem("等高線の標高値設定");
        }
    }

    //Component initialization
    private void jbInit() throws Exception {

        // 上昇させる(1cm)
        jButtonShiftUp001.setMaximumSize(new Dimension(24, 24));
        jButtonShiftUp001.setMinimumSize(new Dimension(24, 24));
        jButtonShiftUp001.setPreferredSize(new Dimension(24, 24));
        jButtonShiftUp001.setToolTipText("垂直シフト表示 +1cm");
        // Icons are resolved relative to this class's package through Class.getResource.
        jButtonShiftUp001.setIcon(new ImageIcon(GeoToolBarMain.class.
                                            getResource("shifUp001.gif")));
        jButtonShiftUp001.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButtonShiftUp001_actionPerformed(e);
            }
        });

        // ３Ｄ変換
        jButtonTo3D.setMaximumSize(new Dimension(24, 24));
        jButtonTo3D.setMinimumSize(new Dimension(24, 24));
        jButtonTo3D.setPreferredSize(new Dimension(24, 24));
        jButtonTo3D.setToolTipText("３次元化(選択：面・線)");
        jButtonTo3D.setIcon(new ImageIcon(GeoToolBarMain.class.getResource(
            "to3D.gif")));
        

        // 下降させる(1cm)
        jButtonShiftDown001.setMaximumSize(new Dimension(24, 24));
        jButtonShiftDown001.setMinimumSize(new Dimension(24, 24));
        jButtonShiftDown001.setPreferredSize(new Dimension(24, 24));
        jButtonShiftDown001.setToolTipText("垂直シフト表示 -1cm");
        jButtonShiftDown001.setIcon(new ImageIcon(GeoToolBarMain.class.
                                              getResource("shiftDown001.gif")));
        jButtonShiftDown001.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButtonShiftDown001_actionPerformed(e);
            }
        });

        // クリア
        jButtonShiftClear.setMaximumSize(new Dimension(24, 24));
        jButtonShiftClear.setMinimumSize(new Dimension(24, 24));
        jButtonShiftClear.setPreferredSize(new Dimension(24, 24));
        jButtonShiftClear.setToolTipText("すべての垂直シフト表示を解除");
        jButtonShiftClear.setIcon(new ImageIcon(GeoToolBarMain.class.getResource(
            "shftClear.gif")));
        jButtonShiftClear.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButtonShiftClear_actionPerformed(e);
            }
        });

        
        // Two spaces give the spacer labels a small fixed width.
        jLabel6.setText("  ");
        jLabel7.setText("  ");
        
        this.setToolTipText("");
        
        // 上昇させる(10cm)
        jButtonShiftUp010.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButtonShiftUp010_actionPerformed(e);
            }
        });
        jButtonShiftUp010.setIcon(new ImageIcon(GeoToolBarMain.class.
                                                getResource("shifUp010.gif")));
        jButtonShiftUp010.setToolTipText("垂直シフト表示 +10cm");
        jButtonShiftUp010.setPreferredSize(new Dimension(24, 24));
        jButtonShiftUp010.setMinimumSize(new Dimension(24, 24));
        jButtonShiftUp010.setMaximumSize(new Dimension(24, 24));
        
        // 下降させる(10cm)
        jButtonShiftDown010.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButtonShiftDown010_actionPerformed(e);
            }
        });
        jButtonShiftDown010.setIcon(new ImageIcon(GeoToolBarMain.class.
                getResource("shiftDown010.gif")));
        jButtonShiftDown010.setToolTipText("垂直シフト表示 -10cm");
        jButtonShiftDown010.setPreferredSize(new Dimension(24, 24));
        jButtonShiftDown010.setMinimumSize(new Dimension(24, 24));
        jButtonShiftDown010.setMaximumSize(new Dimension(24, 24));
        
        // 上昇させる(1m)
        jButtonShiftUp100.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButtonShiftUp100_actionPerformed(e);
            }
        });
        jButtonShiftUp100.setIcon(new ImageIcon(GeoToolBarMain.class.
                                                getResource("shifUp100.gif")));
        jButtonShiftUp100.setToolTipText("垂直シフト表示 +1m");
        jButtonShiftUp100.setPreferredSize(new Dimension(24, 24));
        jButtonShiftUp100.setMinimumSize(new Dimension(24, 24));
        jButtonShiftUp100.setMaximumSize(new Dimension(24, 24));
        
        // 下降させる(1m)
        jButtonShiftDown100.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButtonShiftDown100_actionPerformed(e);
            }
        });
        jButtonShiftDown100.setIcon(new ImageIcon(GeoToolBarMain.class.
                getResource("shiftDown100.gif")));
        jButtonShiftDown100.setToolTipText("垂直シフト表示 -1m");
        jButtonShiftDown100.setPreferredSize(new Dimension(24, 24));
        jButtonShiftDown100.setMinimumSize(new Dimension(24, 24));
        jButtonShiftDown100.setMaximumSize(new Dimension(24, 24));

        // 元に戻すボタン
        jButtonUndo.setIcon(new ImageIcon(GeoToolBarMain.class.
                                          getResource("undo.gif")));
        // Undo and redo start disabled; initialize later passes each button to its action through
        // setButton.
        jButtonUndo.setToolTipText("元に戻す");
        jButtonUndo.setPreferredSize(new Dimension(24, 24));
        jButtonUndo.setMinimumSize(new Dimension(24, 24));
        jButtonUndo.setEnabled(false);
        jButtonUndo.setMaximumSize(new Dimension(24, 24));

        // 再実行ボタン
        jButtonRedo.setIcon(new ImageIcon(GeoToolBarMain.class.
                                          getResource("redo.gif")));
        jButtonRedo.setToolTipText("再実行");
        jButtonRedo.setPreferredSize(new Dimension(24, 24));
        jButtonRedo.setMinimumSize(new Dimension(24, 24));
        jButtonRedo.setEnabled(false);
        jButtonRedo.setMaximumSize(new Dimension(24, 24));

        // マウス
        jComboBoxMouse.setMaximumSize(new Dimension(160, 21));
        jComboBoxMouse.setMinimumSize(new Dimension(21, 21));
        jComboBoxMouse.setPreferredSize(new Dimension(25, 21));
        jComboBoxMouse.setToolTipText("Ctrl+マウス左ボタンドラッグでの操作");
        jComboBoxMouse.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jComboBoxMouse_actionPerformed(e);
            }
        });

        // ステータス
        jTextFieldStatus.setMaximumSize(new Dimension(200, Integer.MAX_VALUE));
        jTextFieldStatus.setEditable(false);
        // The field is read-only, so a released mouse button is passed to CopyPaste.doTextField
        // for clipboard handling.
        jTextFieldStatus.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                jTextFieldStatus_mouseReleased(e);
            }
        });

        //縦横断線再作図
        jButtonSection.setIcon(new ImageIcon(GeoToolBarMain.class.getResource(
            "section.gif")));
        jButtonSection.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButtonSection_actionPerformed(e);
            }
        });
        jButtonSection.setToolTipText("縦横断線再作図");
        jButtonSection.setPreferredSize(new Dimension(24, 24));
        jButtonSection.setMinimumSize(new Dimension(24, 24));
        jButtonSection.setMaximumSize(new Dimension(24, 24));
        
        // ボタン
        add(jButtonUndo, null);
        add(jButtonRedo, null);
        add(jLabel6, null);
        add(jComboBoxMouse, null);

        add(jButtonShiftUp001, null);
        add(jButtonShiftDown001, null);
        add(jButtonShiftUp010, null);
        add(jButtonShiftDown010, null);
        add(jButtonShiftUp100, null);
        add(jButtonShiftDown100, null);
        add(jButtonShiftClear, null);
        add(jLabel7, null);
        add(jButtonTo3D, null);

        add(jTextFieldStatus, null);
        add(jButtonSection, null);
    }

    /**
     * Call this once after construction, when appMediator can already supply UndoLastAction,
     * RedoLastAction and To3DSelectAction. The casts below need those exact action types.
     */
    void initialize() {

        // システム種別ごとに不要なボタンを外す
        switch(AppOpt.getOptKeyType()) {
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 10:
        case 18:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        case 56:
            this.remove(jButtonUndo);
            this.remove(jButtonRedo);
            this.remove(jComboBoxMouse);
            this.remove(jButtonTo3D);
            break;

        case 9:
        case 12:
            this.remove(jButtonTo3D);
            break;
            
        case 13:
            this.remove(jButtonTo3D);
            break;

        case 17:
            this.remove(jComboBoxMouse);
            this.remove(jButtonTo3D);
            break;

        case 19:
        case 20:
            this.remove(jButtonTo3D);
            break;

        case 21:
            this.remove(jComboBoxMouse);
            this.remove(jButtonTo3D);
            break;

        case 22:
        case 24:
        case 25:
        case 35:
        case 64:
            this.remove(jComboBoxMouse);
            this.remove(jButtonShiftUp001);
            this.remove(jButtonShiftDown001);
            this.remove(jButtonShiftUp010);
            this.remove(jButtonShiftDown010);
            this.remove(jButtonShiftUp100);
            this.remove(jButtonShiftDown100);
            this.remove(jButtonShiftClear);
            this.remove(jButtonTo3D);
            break;

        case 23:
            this.remove(jComboBoxMouse);
            this.remove(jButtonTo3D);
            break;

        case 38:
            this.remove(jButtonTo3D);
            break;

        case 44:
        case 45:
            this.remove(jButtonTo3D);
            break;

        case 51:
        case 52:
            this.remove(jButtonShiftUp001);
            this.remove(jButtonShiftDown001);
            this.remove(jButtonShiftUp010);
            this.remove(jButtonShiftDown010);
            this.remove(jButtonShiftUp100);
            this.remove(jButtonShiftDown100);
            this.remove(jButtonShiftClear);
            this.remove(jButtonTo3D);
            break;

        case 53:
        case 54:
        case 55:
            this.remove(jComboBoxMouse);
            this.remove(jButtonTo3D);
            break;

        case 57:
        case 58:
            this.remove(jComboBoxMouse);
            this.remove(jButtonTo3D);
            break;
            
        case 59:
        case 62:
            this.remove(jButtonTo3D);
            break;

        case 61:
            this.remove(jComboBoxMouse);
            this.remove(jButtonShiftUp001);
            this.remove(jButtonShiftDown001);
            this.remove(jButtonShiftUp010);
            this.remove(jButtonShiftDown010);
            this.remove(jButtonShiftUp100);
            this.remove(jButtonShiftDown100);
            this.remove(jButtonShiftClear);
            this.remove(jButtonTo3D);
            break;

        case 63:
            this.remove(jComboBoxMouse);
            this.remove(jButtonShiftUp001);
            this.remove(jButtonShiftDown001);
            this.remove(jButtonShiftUp010);
            this.remove(jButtonShiftDown010);
            this.remove(jButtonShiftUp100);
            this.remove(jButtonShiftDown100);
            this.remove(jButtonShiftClear);
            this.remove(jButtonTo3D);
            break;

        default:
            break;
        }
        
        // ステータスと縦横断線再作図は 51, 52 のみ
        switch(AppOpt.getOptKeyType()) {
        case 51:
        case 52:
            break;

        default:
            this.remove(jTextFieldStatus);
            this.remove(jButtonSection);
            break;
        }


        // 元に戻す
        UndoLastAction uAction
            = (UndoLastAction) appMediator.getAction("UndoLastAction");
        uAction.setButton(jButtonUndo);
        jButtonUndo.setAction(uAction);

        // 再実行
        RedoLastAction rAction
            = (RedoLastAction) appMediator.getAction("RedoLastAction");
        rAction.setButton(jButtonRedo);
        jButtonRedo.setAction(rAction);
        
        // 3D
        jButtonTo3D.setAction(appMediator.getAction("To3DSelectAction"));
        
        // テキスト
        jButtonUndo.setText("");
        // Lang.select picks the Japanese or English tooltip for undo and redo, while the 3D
        // tooltip stays in Japanese.
        jButtonUndo.setToolTipText(Lang.select("元に戻す", "Undo"));
        jButtonUndo.setIcon(new ImageIcon(GeoToolBarMain.class.
                getResource("undo.gif")));
        jButtonRedo.setText("");
        jButtonRedo.setToolTipText(Lang.select("再実行", "Redo"));
        jButtonRedo.setIcon(new ImageIcon(GeoToolBarMain.class.
                getResource("redo.gif")));
        jButtonTo3D.setText("");
        jButtonTo3D.setToolTipText("３次元化(選択：面・線)");
        jButtonTo3D.setIcon(new ImageIcon(GeoToolBarMain.class.getResource(
            "to3D.gif")));
     }

    
    /*===========================================================================*/
    /**
     * ステータス文字列を設定する
     * @param string 表示する文字列
     */
    void setStatusString(String string) {
        // Text is set even after initialize removed the field, which happens for key types other
        // than 51 and 52; it just isn't shown.
        jTextFieldStatus.setText(string);
    }


    /*===========================================================================*/
    /**
     * ボタン １を deligateする
     * @param e ActionEvent
     */
    private void jButtonShiftUp001_actionPerformed(ActionEvent e) {
        // Step is signed, and 0.01 equals the +1cm in the tooltip. Shift Down passes -0.01, so
        // pressing Up then Down nets zero.
        appMediator.getSelectManager().incrementUpShift(0.01);
    }
    
    /*===========================================================================*/
    /**
     * ボタン ２を deligateする
     * @param e ActionEvent
     */
    private void jButtonShiftDown001_actionPerformed(ActionEvent e) {
        // Opposite of Shift Up 1cm: the same 0.01 step with a negative sign.
        appMediator.getSelectManager().incrementUpShift(-0.01);
    }
    
    /*===========================================================================*/
    /**
     * ボタン ３を deligateする
     * @param e ActionEvent
     */
    private void jButtonShiftUp010_actionPerformed(ActionEvent e) {
        // 0.1 corresponds to the +10cm tooltip.
        appMediator.getSelectManager().incrementUpShift(0.1);
    }
    
    /*===========================================================================*/
    /**
     * ボタン ４を deligateする
     * @param e ActionEvent
     */
    private void jButtonShiftDown010_actionPerformed(ActionEvent e) {
        // -0.1 undoes one press of the +10cm button.
        appMediator.getSelectManager().incrementUpShift(-0.1);
    }
    
    /*===========================================================================*/
    /**
     * ボタン ５を deligateする
     * @param e ActionEvent
     */
    private void jButtonShiftUp100_actionPerformed(ActionEvent e) {
        // 1.0 corresponds to the +1m tooltip.
        appMediator.getSelectManager().incrementUpShift(1.0);
    }
    
    /*===========================================================================*/
    /**
     * ボタン ６を deligateする
     * @param e ActionEvent
     */
    private void jButtonShiftDown100_actionPerformed(ActionEvent e) {
        // -1.0 undoes one press of the +1m button.
        appMediator.getSelectManager().incrementUpShift(-1.0);
    }
    
    /*===========================================================================*/
    /**
     * ボタン ７を deligateする
     * @param e ActionEvent
     */
    private void jButtonShiftClear_actionPerformed(ActionEvent e) {
        // The shift is cleared on the mediator rather than through incrementUpShift. updateInfo
        // then runs so the select manager's information reflects the cleared shift.
        appMediator.clearUpShift();
        appMediator.getSelectManager().updateInfo();
    }
    
    /*===========================================================================*/
    /**
     * マウス操作モードの選択を deligateする
     * @param e ActionEvent
     */
    private void jComboBoxMouse_actionPerformed(ActionEvent e) {

        // getSelectedIndex returns -1 when nothing is selected, and that case reaches the default
        // branch and is logged.
        int index = jComboBoxMouse.getSelectedIndex();
        
        // Each index maps to the mode with the same number. For example, choosing "点追加 : 延長" at
        // index 3 calls setOperationMode(3).
        switch(index) {
        case 0:  
            appMediator.setOperationMode(0); // 点移動・追加
            break;
            
        case 1:  
            appMediator.setOperationMode(1); // 水平方向移動
            break;
           
        case 2:  
            appMediator.setOperationMode(2); // 鉛直方向移動
            break;
            
        case 3:  
            appMediator.setOperationMode(3); // 延長
            break;
 
        // Index 4 can only occur when the constructor added the contour item.
        case 4:
            appMediator.setOperationMode(4); // 等高線の標高値設定
            break;

        default:
            // error
            ErrorLog.println("GeoToolBarMain jComboBoxMouse index=" + index);
            break;
        }        
    }
    
    /*===========================================================================*/
    /**
     * @param e MouseEvent
     */
    private void jTextFieldStatus_mouseReleased(MouseEvent e) {
        // Handling is left wholly to CopyPaste.doTextField, which receives the raw mouse event.
        CopyPaste.doTextField(e);
    }

    /*===========================================================================*/
    /**
     * @param e ActionEvent
     */
    private void jButtonSection_actionPerformed(ActionEvent e) {
        // Passes fixed flags, the title "縦横断線再作図", the mediator and null. updateDraw follows so
        // the view repaints after the sections are redrawn.
        SectionMiscAction.processDisplaySection0(false,
                true, true, "縦横断線再作図", appMediator, null);
        appMediator.updateDraw();
    }


    
}
