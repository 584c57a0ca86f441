/*
 * A modal dialog in which the user types new decimal-part lengths for fields into an editable
 * table, and which checks and confirms those entries before accepting them. The caller builds it,
 * passes the field data to initialize, shows it, and then reads isOK to decide whether to apply
 * the changes. The same AttrInfo is handed to the table and read back by checkValues: per row, the
 * attribute value holds the current length and the attribute note holds the typed new length. OK
 * runs checkValues, which stops at the first problem with a warning and then asks for
 * confirmation; only after that are the settings saved and isOK set before the dialog is disposed.
 */
package ixdefen.main.shp;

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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;
import ixdefen.util.AttrInfo;
import ixdefen.util.StringUtil;

/**
 * SHP小数部長さ変更のダイアログ
 */
class SHPChangeFieldDecimalDialog extends JDialog {

    //スキーマ情報
    private AttrInfo attrInfo;

    /**
     * Used to show every warning and the final confirmation, all titled with this dialog's title.
     */
    private AppMediator appMediator;

    //OKが押されたらtrue
    private boolean isOK = false;

    /**
     * Receives the AttrInfo in initialize, and the user's edits land in that same object as
     * attribute notes.
     */
    private SHPChangeFieldDecimalTable shpChangeFieldDecimalTable =
            new SHPChangeFieldDecimalTable();

    private JPanel jPanelMain = new JPanel();
    private JPanel jPanelCenter = new JPanel();
    private JPanel jPanelSouth = new JPanel();
    private JButton jButtonCancel = new JButton();
    private JButton jButtonOK = new JButton();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JScrollPane jScrollPane = new JScrollPane( shpChangeFieldDecimalTable );
    private ButtonGroup buttonGroupRecord = new ButtonGroup();
    private TitledBorder titledBorderNorth;
    private JLabel jLabelEnterKey = new JLabel();
    private BorderLayout borderLayout2 = new BorderLayout();

    /**
     * Builds the layout, then loads saved settings; an exception from jbInit is only printed, and
     * construction still continues.
     */
    SHPChangeFieldDecimalDialog( String title, AppMediator appMediator ) {
        super();
        setTitle( title );
        this.appMediator = appMediator;

        try {
            jbInit();
        } catch( Exception e ) {
            e.printStackTrace();
        }

        // The DialogInit key is the title, so setTitle has to run before this load.
        updateIni( true );
    }

    private void jbInit() throws Exception {

        titledBorderNorth = new TitledBorder( "" );
        jButtonCancel.setText( "キャンセル" );
        jButtonCancel.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                jButtonCancel_actionPerformed( e );
            }
        });

        jButtonOK.setText( "OK" );
        jButtonOK.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                jButtonOK_actionPerformed( e );
            }
        });

        jPanelSouth.setBorder( BorderFactory.createEtchedBorder() );
        // Closing the window through its frame bypasses both buttons, so isOK keeps the false
        // value set by initialize.
        setDefaultCloseOperation( DISPOSE_ON_CLOSE );
        // Being modal, showing the dialog blocks the caller until dispose, so isOK can be read
        // right after it returns.
        setModal( true );
        jPanelMain.setLayout( borderLayout1 );
        jPanelCenter.setLayout( borderLayout2 );
        jScrollPane.setPreferredSize( new Dimension( 300, 300 ) );
        jPanelCenter.setBorder( BorderFactory.createEtchedBorder() );
        titledBorderNorth.setTitle( "参照図形が複数の場合" );
        jLabelEnterKey.setBackground( Color.yellow );
        jLabelEnterKey.setText( "新小数部のタイプ後、エンターキーをタイプしてください" );
        jPanelCenter.add( jScrollPane, BorderLayout.CENTER );
        jPanelCenter.add( jLabelEnterKey, BorderLayout.NORTH );
        jPanelSouth.add( jButtonOK, null );
        jPanelSouth.add( jButtonCancel, null );
        jPanelMain.add( jPanelCenter, BorderLayout.CENTER );
        jPanelMain.add( jPanelSouth, BorderLayout.SOUTH );
        getContentPane().add( jPanelMain, BorderLayout.CENTER );

    }

    /**
     * load true reads the settings stored under the title, and false saves them; the save happens
     * only on an accepted OK.
     */
    private void updateIni( boolean load ) {
        DialogInit dialogInit = new DialogInit( getTitle() );
        if( load ) {
            dialogInit.readFile();
        }
        if( !load ) {
            dialogInit.saveFile();
        }
    }

    //コンポーネントの有効性をセット
    private void updateEnabled() {
    }

    //初期化
    void initialize( AttrInfo attrInfo ) {
        // Must be called before the dialog is shown: checkValues calls attrInfo.size(), which
        // fails while attrInfo is null. Resetting isOK keeps a reused dialog from reporting an
        // earlier OK.
        this.attrInfo = attrInfo;
        isOK = false;
        shpChangeFieldDecimalTable.setAttrInfo( attrInfo );
        updateEnabled();
    }

    //OKが押されたかどうか
    boolean isOK() {
        return isOK;
    }

    //ダイアログ位置を親の中央へ設定する
    void setLocationToCenter( JFrame parentJFrame ) {
        // Centers the dialog on the parent, then clamps it to the screen. Example: parent at
        // (100,50) of size 800x600 and dialog 300x200 give an offset of (250,200), so the dialog
        // goes to (350,250). Because getSize is used, call this after the dialog has been sized.
        Dimension sizeThis = getSize();
        Dimension sizeParent = parentJFrame.getSize();
        Dimension sizeScreen = getToolkit().getScreenSize();

        Point location = parentJFrame.getLocation();
        double centerX = sizeParent.width - sizeThis.width;
        double centerY = sizeParent.height - sizeThis.height;

        location.translate( (int) ( centerX / 2 ), (int) ( centerY / 2 ) );
        // The min keeps the right edge on screen and the max keeps the left edge at 0 or more; a
        // dialog wider than the screen ends up at 0.
        location.x = Math.max( 0, Math.min( location.x, sizeScreen.width - getSize().width ) );
        location.y = Math.max( 0, Math.min( location.y, sizeScreen.height - getSize().height ) );

        setLocation( location.x, location.y );
    }

    //入力値の確認と変更確認
    private boolean checkValues() {
        //アトリビュート数を得る
        int attrSize = attrInfo.size();

        //変更がされていない場合
        boolean changed = false;
        // A row counts as changed only when its note is non-null and non-empty; rows left blank
        // are skipped by every later pass.
        for( int i = 0; i < attrSize; i++ ) {
            String newAttrNote = attrInfo.getAttributeNote( i );
            if( newAttrNote != null && newAttrNote.length() != 0 ) {
                changed = true;
            }
        }
        if( !changed ) {
            appMediator.showWarningDialog( getTitle(), "変更後の小数部長さが指定されていません" );
            return false;
        }
        //int型に変換できない場合
        for( int i = 0; i < attrSize; i++ ) {
            String newAttrNote = attrInfo.getAttributeNote( i );
            if( newAttrNote != null && newAttrNote.length() != 0 ) {
                // Each entered length must be an integer from 0 to 254 inclusive; the first
                // failing row, counted from 1 in the message, stops the check.
                if( !StringUtil.isIntegerNumber( newAttrNote ) ) {
                    appMediator.showWarningDialog( getTitle(), ( i + 1 ) + "番目の小数部の長さ[" +
                            newAttrNote + "]に数字以外がふくまれています" );
                    return false;
                }
                int i_newAttrNote = StringUtil.parseInt( newAttrNote );
                if( i_newAttrNote < 0 ) {
                    appMediator.showWarningDialog( getTitle(), ( i + 1 ) + "番目の小数部の長さ[" +
                            newAttrNote + "]は0未満です" );
                    return false;
                }
                if( i_newAttrNote > 254 ) {
                    appMediator.showWarningDialog( getTitle(), ( i + 1 ) + "番目の小数部長さ[" +
                            newAttrNote + "]はフィールド長の最大値254よりも大きいです" );
                    return false;
                }
            }
        }
        //変更前と変更後が同じ場合
        for( int i = 0; i < attrSize; i++ ) {
            String newAttrNote = attrInfo.getAttributeNote( i );
            if( newAttrNote != null && newAttrNote.length() != 0 ) {
                //oldAttrValueのみ、"(...)"の部分が残っていた場合、削除する
                String oldAttrValue = attrInfo.getAttributeValue( i );
                // Rows with no current value skip the same-as-before test.
                if( oldAttrValue != null && oldAttrValue.length() != 0 ) {
                    int ix = oldAttrValue.indexOf( '(' );
                    // Strips a trailing "(...)", so "2(x)" compares as "2"; a '(' at index 0 is
                    // left alone because ix must be greater than 0.
                    if( ix > 0 ) {
                        oldAttrValue = oldAttrValue.substring( 0, ix );
                    }
                    //内部で比較するために比較用数値に
                    int i_newAttrNote = StringUtil.parseInt( newAttrNote );
                    int i_oldAttrValue = StringUtil.parseInt( oldAttrValue );
                    if( i_newAttrNote == i_oldAttrValue ) {
                        appMediator.showWarningDialog( getTitle(),
                                ( i + 1 ) + "番目のフィールド[" + newAttrNote + "]が変更前と同じです" );
                        return false;
                    }
                }
            }
        }
        //変更確認
        String message = "小数部長さを変更します";
        // Lists each changed row as "index name [old] -> [new]", with old stripped the same way; a
        // null old value prints as "null".
        for( int i = 0; i < attrSize; i++ ) {
            String newAttrNote = attrInfo.getAttributeNote( i );
            if( newAttrNote != null && newAttrNote.length() != 0 ) {
                String name = attrInfo.getAttributeName( i );
                String oldAttrValue = attrInfo.getAttributeValue( i );
                //()以後の状態は除外
                int ix = oldAttrValue != null ? oldAttrValue.indexOf( '(' ) : -1;
                if( ix > 0 ) {
                    oldAttrValue = oldAttrValue.substring( 0, ix );
                }
                message += "\n " + ( i + 1 ) + " " + name + " [" + oldAttrValue + "] -> [" + newAttrNote + "]";
            }
        }
        message += "\n変更を元に戻すことはできません";

        // If the user declines, false is returned and the dialog stays open with the entries kept.
        if( !appMediator.showConfirmDialog( getTitle(), message ) ) {
            return false;
        }

        return true;
    }

    //OKボタン
    private void jButtonOK_actionPerformed( ActionEvent e ) {
        // On a failed check the dialog stays open so the user can correct the entries.
        if( !checkValues() ) {
            return;
        }

        updateIni( false );

        isOK = true;
        this.dispose();
    }

    //キャンセル
    private void jButtonCancel_actionPerformed( ActionEvent e ) {
        // Leaves the typed notes in AttrInfo; the caller is told only through isOK.
        isOK = false;
        this.dispose();
    }

}// end of class
