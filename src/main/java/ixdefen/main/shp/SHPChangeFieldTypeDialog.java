/*
 * Modal dialog with a table where the user types a new type for each field. OK runs checkValues,
 * saves the ini settings, sets isOK and disposes the dialog. Cancel clears isOK and disposes it.
 * The caller calls initialize before each show and reads isOK afterwards. Ini settings are read
 * under the dialog title when the dialog is built.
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

/**
 * SHPChangeFieldTypeDialog - Shapefileのフィールド型設定ダイアログ
 */
class SHPChangeFieldTypeDialog extends JDialog {
    private AttrInfo attrInfo;
    private AppMediator appMediator;

    private boolean isOK = false;
    /**
     * The table shows the AttrInfo passed to initialize, and edits made in it land in that same
     * AttrInfo's notes.
     */
    private SHPChangeFieldTypeTable shpChangeFieldTypeTable = new SHPChangeFieldTypeTable();
    private JPanel jPanelMain = new JPanel();
    private JPanel jPanelCenter = new JPanel();
    private JPanel jPanelSouth = new JPanel();
    private JButton jButtonCancel = new JButton();
    private JButton jButtonOK = new JButton();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JScrollPane jScrollPane = new JScrollPane(shpChangeFieldTypeTable);
    private ButtonGroup buttonGroupRecord = new ButtonGroup();
    private TitledBorder titledBorderNorth;
    private JLabel jLabelEnterKey = new JLabel();
    private BorderLayout borderLayout2 = new BorderLayout();

    /**
     * コンストラクタ
     * @param title タイトル文字列
     * @param appMediator AppMediatorのインスタンス
     */
    SHPChangeFieldTypeDialog(String title, AppMediator appMediator) {
        setTitle(title);
        this.appMediator = appMediator;

        // A failure while building the components is only printed, so construction still finishes.
        try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        // Loads the saved settings for this title. The OK path saves them again.
        updateIni(true);
    }
    //Component initialization
    private void jbInit() throws Exception  {

        titledBorderNorth = new TitledBorder("");

        // キャンセル
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener()  {
            public void actionPerformed(ActionEvent e) {
                jButtonCancel_actionPerformed(e);
            }
        });

        // OK
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener()  {
            public void actionPerformed(ActionEvent e) {
                jButtonOK_actionPerformed(e);
            }
        });
        jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
        // Closing from the window frame disposes the dialog without touching isOK, so it stays
        // false as initialize set it.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Modal, so show blocks the caller until dispose.
        setModal(true);
        jPanelMain.setLayout(borderLayout1);
		jPanelCenter.setLayout(borderLayout2);
        // Gives pack a fixed size to work from for the scrolling table.
        jScrollPane.setPreferredSize(new Dimension(300, 300));
        jPanelCenter.setBorder(BorderFactory.createEtchedBorder());
        titledBorderNorth.setTitle("参照図形が複数の場合");
        jLabelEnterKey.setBackground(Color.yellow);
        // Tells the user to press Enter so the typed value is committed to the model through
        // setValueAt.
        jLabelEnterKey.setText("新フィールド型のタイプ後、エンターキーをタイプしてください");
        jPanelCenter.add(jScrollPane, BorderLayout.CENTER);
        jPanelCenter.add(jLabelEnterKey, BorderLayout.NORTH);
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelMain.add(jPanelCenter, BorderLayout.CENTER);
        jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);
        getContentPane().add(jPanelMain, BorderLayout.CENTER);
    }

    /**
     * iniファイルの読み込み、保存
     * @param isRead:trueなら読み込む、falseなら保存
     */
    private void updateIni(boolean isRead) {
        // iniファイルクラス
        DialogInit init = new DialogInit(getTitle());

        // One flag chooses the direction: true reads the file, false saves it.
        if (isRead) {
            init.readFile();
        }

         // 保存
        if (!isRead) {
            init.saveFile();
        }
    }

    /**
     * ボタンのEnabledを更新する。
     */
    private void updateEnabled() {}

    // 初期化
    void initialize(AttrInfo attrInfo) {
        // Resets the flag and reloads the table on every reuse, so each showing starts out as
        // not-OK.
        this.attrInfo = attrInfo;
        isOK = false;
        shpChangeFieldTypeTable.setAttrInfo(attrInfo);
        updateEnabled();
    }

    // OKボタンでtrue
    boolean isOK() {
        return isOK;
    }

    // このダイアログを親Frameの真ん中に位置づけ
	void setLocationToCenter(JFrame parent) {
		// Uses the current size, so the dialog must be packed first; the action calls pack before
		// this.
		Dimension dialogSize = getSize();
		Dimension parentSize = parent.getSize();
	    Dimension screenSize = getToolkit().getScreenSize();
		
		Point p = parent.getLocation();
		// Example: parent at (100,50) sized 800x600, dialog 300x350, gives p = (100+250, 50+125) =
		// (350,175).
		p.translate((parentSize.width - dialogSize.width) / 2,
		            (parentSize.height - dialogSize.height) / 2);
		// Clamps the position so the dialog stays on screen and never starts at a negative
		// coordinate.
		p.x = Math.max(0, Math.min(p.x, screenSize.width - getSize().width)); 
		p.y = Math.max(0, Math.min(p.y, screenSize.height - getSize().height));

		setLocation(p.x, p.y);
	}

    /**
     * 値をチェックする。
     */
    private boolean checkValues() {

        // 新フィールド型が指定されているか
        int size = attrInfo.size();
        // First pass: at least one row must have a non-blank note, or there is nothing to change.
        boolean isFound = false;
        for (int i = 0; i < size; i++) {
            String newFieldTypeStr = attrInfo.getAttributeNote(i);
            if (newFieldTypeStr != null && newFieldTypeStr.length() != 0) {
                isFound = true;
            }
        }
        if (!isFound) {
            appMediator.showWarningDialog(getTitle(), "変更後のフィールド型が指定されていません");
            return false;
        }

        // 新フィールド型は１文字で、定義されたものに限る
        for (int i = 0; i < size; i++) {
            String newFieldTypeStr = attrInfo.getAttributeNote(i);
			if (newFieldTypeStr == null || newFieldTypeStr.length() == 0) {
				continue;
			}
			if (newFieldTypeStr.length() != 1) {
                appMediator.showWarningDialog(getTitle(),
                        (i + 1) + "番目のフィールド型[" + newFieldTypeStr + "]が１文字ではありません");
                return false;
			}

            char newFieldType = newFieldTypeStr.toUpperCase().charAt(0);
            switch(newFieldType) {
            case 'C':
            case 'D':
            case 'F':
            case 'L':
            case 'N':
                break;
            default:
                appMediator.showWarningDialog(getTitle(),
                        (i + 1) + "番目のフィールド型[" + newFieldTypeStr + "]は定義外です");
                return false;
            }
        }

        // 変更後の新フィールド型は変更前と違うもののみ
        for (int i = 0; i < size; i++) {
            String newFieldTypeStr = attrInfo.getAttributeNote(i);
            if (newFieldTypeStr == null || newFieldTypeStr.length() == 0) {
                continue;
            }
            if (newFieldTypeStr.length() != 1) {
                appMediator.showWarningDialog(getTitle(),
                        (i + 1) + "番目のフィールド型[" + newFieldTypeStr + "]が１文字ではありません");
                return false;
            }
            char newFieldType = newFieldTypeStr.toUpperCase().charAt(0);
            char oldFieldType = attrInfo.getAttributeValue(i).charAt(0);
            if (newFieldType == oldFieldType) {
                appMediator.showWarningDialog(getTitle(),
                        (i + 1) + "番目のフィールド[" + newFieldType + "]が変更前と同じです");
                return false;
            }
        }

        // 最終確認
        String msg = "フィールド型を変更します";
        // Builds one summary line per changed row, e.g. " 2 NAME [C] -> [N]", for the final
        // confirmation.
        for (int i = 0; i < size; i++) {
            String newFieldTypeStr = attrInfo.getAttributeNote(i);
            if (newFieldTypeStr == null || newFieldTypeStr.length() == 0) {
                continue;
            }

            if (newFieldTypeStr.length() != 1) {
                appMediator.showWarningDialog(getTitle(),
                        (i + 1) + "番目のフィールド型[" + newFieldTypeStr + "]が１文字ではありません");
                return false;
            }

            char newFieldType = newFieldTypeStr.toUpperCase().charAt(0);
            char oldFieldType = attrInfo.getAttributeValue(i).charAt(0);
            msg += "\n " + (i + 1) + " " + attrInfo.getAttributeName(i) + " [" + oldFieldType + "] -> [" + newFieldType + "]";
        }
        msg += "\n変更を元に戻すことはできません";
        // Declining the confirmation returns false like a validation failure, so the dialog stays
        // open for more edits.
        if (!appMediator.showConfirmDialog(getTitle(), msg)) {
            return false;
        }

        return true;
    }

    //「OK」
    private void jButtonOK_actionPerformed(ActionEvent e) {
        // 値チェック
        if (!checkValues()) {
            return;
        }

        // 設定保存
        updateIni(false);

        // The flag is set only after validation, confirmation and the ini save.
        isOK = true;
        dispose();
    }

    //「キャンセル」
    private void jButtonCancel_actionPerformed(ActionEvent e) {
        // Explicitly false, so the action ignores any edits typed before cancelling.
        isOK = false;
        dispose();
    }
}
