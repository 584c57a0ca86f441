/*
 * Modal dialog for exporting every DM: it wraps a DM2DXFPanel of conversion options and adds a
 * merge-to-one checkbox, a path field with its own chooser, and OK and Cancel buttons. Its values
 * are loaded from ini files at construction and saved only when OK passes validation. The caller
 * runs initialize before each showing and, once the dialog closes, reads isOK, isToOne, getDxfName
 * and getDm2DxfPanel. Both buttons dispose the dialog, and the caller shows the same instance
 * again on later runs.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.file.dxf.DXFFileFilter;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.LastFolder;

/**
 * DMデータをDXFファイルに保存
 */
class DM2DXFDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Cleared by initialize and set only by a validated OK, so Cancel or the close box leaves it
     * false.
     */
    private boolean isOK = false;

    /**
     * Created on the first press of the choose button and reused.
     */
    private JFileChooser fileChooserDxfOut;
    private DM2DXFPanel dm2DxfPanel;

    // すべて一つデータに出力するオプション
    private JTextField jTextFieldToOne = new JTextField();
    private JPanel jPanelNorth = new JPanel();
    private JPanel jPanelCenter = new JPanel();
    private JPanel jPanelSouth = new JPanel();
    private JButton jButtonOK = new JButton();
    private JButton jButtonCancel = new JButton();
    private TitledBorder titledBorder1;
    private TitledBorder titledBorder2;
    private JCheckBox jCheckBoxToOne = new JCheckBox();
    private JButton jButtonToOne = new JButton();
    private BorderLayout borderLayout1 = new BorderLayout();
    private BorderLayout borderLayout2 = new BorderLayout();

    DM2DXFDialog(String title, AppMediator appMediator) {
        super();
        setTitle(title);

        // The panel must exist before jbInit, which places it in the centre area.
        dm2DxfPanel = new DM2DXFPanel(title, appMediator);
        try  {
            jbInit();
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Settings for the panel and the north area are loaded once, here.
        updateIni(true);
    }

    private void jbInit() throws Exception {
        titledBorder1 = new TitledBorder("");
        titledBorder2 = new TitledBorder("");
        // Modal, so the caller's setVisible(true) blocks until a button or the close box disposes
        // the dialog.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setModal(true);
        getContentPane().setLayout(borderLayout2);
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener()  {
            public void actionPerformed(ActionEvent e) {
                processButtonOK();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener()  {
            public void actionPerformed(ActionEvent e) {
                processButtonCancel();
            }
        });
        titledBorder1.setTitle("チェック項目");
        titledBorder2.setTitle("オプション");
        jCheckBoxToOne.setText("ひとつのDXFファイルにまとめる");
        jCheckBoxToOne.addActionListener(new ActionListener()  {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jButtonToOne.setText("選択...");
        jButtonToOne.addActionListener(new ActionListener()  {
            public void actionPerformed(ActionEvent e) {
                selectDxfOut();
            }
        });
        jPanelNorth.setLayout(borderLayout1);
        jPanelNorth.setBorder(BorderFactory.createEtchedBorder());
        jPanelNorth.add(jCheckBoxToOne, BorderLayout.WEST);
        jPanelNorth.add(jTextFieldToOne, BorderLayout.CENTER);
        jPanelNorth.add(jButtonToOne, BorderLayout.EAST);
        jPanelCenter.add(dm2DxfPanel, null);
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
        getContentPane().add(jPanelNorth, BorderLayout.NORTH);
        getContentPane().add(jPanelCenter, BorderLayout.CENTER);
    }

    // iniファイル関連
    private void updateIni(boolean isLoad) {
        // The panel handles its own settings; the north area uses the key title plus "North".
        // Loading reads the file before applying values and then syncs enablement, while saving
        // applies values first and then writes the file.
        dm2DxfPanel.updateIni(isLoad, null);

        DialogInit dialogInit = new DialogInit(getTitle() + "North");
        if (isLoad) {
            dialogInit.readFile();
        }

        dialogInit.updateIni(jCheckBoxToOne, isLoad);
        dialogInit.updateIni(jTextFieldToOne, "DXFファイル名", isLoad);
        if (!isLoad) {
            dialogInit.saveFile();
        } else {
            updateEnabled();
        }
    }

    private void updateEnabled() {
        // The path field and its button are usable only while merge-to-one is checked.
        jTextFieldToOne.setEnabled(jCheckBoxToOne.isSelected());
        jButtonToOne.setEnabled(jCheckBoxToOne.isSelected());
    }

    void initialize(boolean hasColorTable)
    {
        // Clears the previous result so isOK reflects only the coming showing.
        isOK = false;

        dm2DxfPanel.initialize(hasColorTable);
    }

    // その他
    boolean isOK() { return isOK; }
    boolean isToOne() { return jCheckBoxToOne.isSelected(); }
    String getDxfName() { return jTextFieldToOne.getText(); }
    DM2DXFPanel getDm2DxfPanel() { return dm2DxfPanel; }

    private void selectDxfOut()
    {
        // The chooser starts in the folder remembered under LastFolder key 199, and a pick stores
        // its folder under the same key, so the next run opens there.
        if (fileChooserDxfOut == null) {
            fileChooserDxfOut = new JFileChooser();
            fileChooserDxfOut.setFileFilter(new DXFFileFilter());
            LastFolder.updateCurrentDirectory(fileChooserDxfOut,
                    199);
        }

        if (fileChooserDxfOut.showSaveDialog(this)
                != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File selectedFile = fileChooserDxfOut.getSelectedFile();
        if (selectedFile == null) {
            return;
        }

        LastFolder.setFolderName(selectedFile, 199, "dxf");
        jTextFieldToOne.setText(selectedFile.getAbsolutePath());
    }

    private boolean checkValid()
    {
        // A file name is required only in merge mode, since per-DM export derives its names from
        // the open files.
        if (jCheckBoxToOne.isSelected() && !SwingUtil.checkString(
                    getTitle(), "DXFファイル名", jTextFieldToOne)) {
            return false;
        }
        return true;
    }

    void setLocationToCenter(JFrame landFrame) {
        // Centres over the frame using the current size, so it needs a packed dialog, then clamps
        // to the screen; e.g. a frame at (100,100) sized 800×600 and a dialog of 400×300 give
        // (300,250), and a negative result becomes 0.
        Dimension dlgSize = getSize();
        Dimension frmSize = landFrame.getSize();
        Dimension screenSize = this.getToolkit().getScreenSize(); 
        Point location = landFrame.getLocation();
        location.translate(
            (frmSize.width - dlgSize.width) / 2,
            (frmSize.height - dlgSize.height) / 2);
        location.x = Math.max(0,
                Math.min(location.x, screenSize.width - getSize().width));
        location.y = Math.max(0,
                Math.min(location.y, screenSize.height - getSize().height));
        setLocation(location.x, location.y);
    }

    private void processButtonOK()
    {
        // Settings are saved only after a valid OK, before isOK is set and the dialog is disposed.
        if (!checkValid()) {
            return;
        }
        updateIni(false);

        isOK = true;
        dispose();
    }

    private void processButtonCancel()
    {
        isOK = false;
        dispose();
    }
}
