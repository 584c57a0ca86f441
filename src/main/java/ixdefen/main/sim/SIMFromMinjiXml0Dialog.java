/*
 * Modal dialog that lists the lot numbers about to be written and takes the path of the output
 * SIMA common-format (.sim) file. The constructor builds and packs the components, then loads the
 * saved output path through DialogInit. The caller passes the lot numbers to initialize, shows the
 * dialog, and afterwards reads isOK and getSaveSim. OK checks the path, saves it to the default
 * settings, sets isOK and closes the dialog. The settings buttons write the path to, or read it
 * from, a file the user picks.
 */
package ixdefen.main.sim;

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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

/**
 * 
 *  処理で使うファイルの選択ダイアログ
 *  
 *
 */
public class SIMFromMinjiXml0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Builds the components, then packs so that getSize is valid for setLocationToCenter. Any
	 * exception from jbInit is printed and not rethrown, so the dialog is still constructed.
	 */
	public SIMFromMinjiXml0Dialog( String title, AppMediator appMediator) {
        setTitle( title );
        this.appMediator = appMediator;
        try {
            jbInit();
            pack();
        }
        catch( Exception ex ) {
            ex.printStackTrace();
        }
        // Runs after jbInit because reading the settings writes into jTextFieldSaveSim, which must
        // already be laid out.
        updateIni(true,null);
    }

	private void jbInit() throws Exception {
		// Because the dialog is modal, showing it blocks until it is disposed, so the caller can
		// read isOK straight after showing it.
		setModal(true);
		jTextArea.setEditable(false);
		jScrollPanel.setViewportView(jTextArea);
		this.jButtonOk.setText("OK");
		this.jButtonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		this.jButtonCancel.setText("キャンセル");
		this.jButtonCancel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				processButtonCalcel();
			}
		});

		// Closing from the window frame runs neither button handler, so isOK keeps its last value,
		// which is false after initialize.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
		this.jPanelSouth.add(this.jButtonOk, null);
		this.jPanelSouth.add(this.jButtonCancel, null);

		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				processButtonInitSave();
			}
		});
		jButtonInitSave.setText("設定を保存");
		jPanelSouth.add(jButtonInitSave);

		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				processButtonInitOpen();
				}
		});
		jButtonInitOpen.setText("設定を開く");
		jPanelSouth.add(jButtonInitOpen);

		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				DialogHelp.processHelp( "SIMFromMinjiXml0Dialog");
			}
		});

		jPanelCenterCenter.setBorder(new TitledBorder(null,"地番", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenterCenter.setLayout(new BorderLayout(0, 0));
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		// Three rows, filled in order: the count label, a spacer label and the output-file panel.
		jPanelCenterSouth.setLayout(new GridLayout(3, 0, 0, 0));
		jPanelCenterSouth.add(this.jLabelCountLotNumber);
		jPanelCenterSouth.add(this.jLabelSpace1);
		this.jPanelCenter.add(jPanelCenterCenter, BorderLayout.CENTER);
		jPanelCenterCenter.add(jScrollPanel, BorderLayout.CENTER);
		jPanelCenter.add(jPanelCenterSouth, BorderLayout.SOUTH);
		jPanelSaveSimTxt.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "SIMA共通フォーマットファイル(.sim)　出力ファイル", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		
		jPanelCenterSouth.add(jPanelSaveSimTxt);
		this.jPanelSaveSimTxt.setLayout(new BorderLayout());
		this.jTextFieldSaveSim.setHorizontalAlignment(JTextField.LEFT);
		this.jPanelSaveSimTxt.add(jTextFieldSaveSim, BorderLayout.CENTER);
		jButtonSaveSim.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes the selected path into jTextFieldSaveSim, with the land frame
				// as its parent.
				DialogSave.selectSaveSim( true, jTextFieldSaveSim,
					appMediator.getLandFrame());
			}
		});
		this.getContentPane().setLayout(new BorderLayout(0, 0));
		jButtonSaveSim.setText("選択...");
		jPanelSaveSimTxt.add(jButtonSaveSim, BorderLayout.EAST);
		jPanelSouth.add(jButtonHelp);
		jPanelMain.setLayout(this.bl_jPanelMain);
		jPanelMain.add(jPanelCenter, BorderLayout.CENTER);
		jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);
		this.getContentPane().add(jPanelMain);


	}
	/*-------------*/
    /* updateIni   */
	/*-------------*/
    public void updateIni( boolean read, File fileInFc ) {
		DialogInit dlgIni = new DialogInit(this.getTitle());
		if ( read == true ) {
			// A null file means the default settings location; a chosen file is passed by absolute
			// path together with the land report.
			if ( fileInFc == null ) dlgIni.readFile();
			else                    dlgIni.readFile( fileInFc.getAbsolutePath(), appMediator.getLandReport());
		}
		// The read flag sets the direction: true loads the stored value into the field, false
		// stores the field's text.
		dlgIni.updateIni( this.jTextFieldSaveSim, "jTextFieldSaveSim", read );
    	if ( read == false ) {
    		if ( fileInFc == null ) dlgIni.saveFile();
    		else                    dlgIni.saveFile( fileInFc.getAbsolutePath(), appMediator.getLandReport());
    	} else {
    		updateEnabled();
    	}
    }
	/*-------------*/
	/* initialize  */
	/*-------------*/
	// 出力する地番の一覧をテキストエリアに表示する
	public void initialize(String[] stringLotNumber ) {
		// Each entry becomes one line, and a null or empty entry shows as "(なし)" and is logged.
		// For example, {"12-3", null} gives "12-3\n(なし)\n" and the label reads 合計 2 筆, because the
		// count includes blank entries.
		String lotNumberOutPutList = "";
		if(stringLotNumber != null && stringLotNumber.length >0) {
			for(int i = 0; i < stringLotNumber.length; i++) {
				if(stringLotNumber[i] != null && stringLotNumber[i].length() >0)
					lotNumberOutPutList += stringLotNumber[i];
				else
					{
					lotNumberOutPutList += "(なし)";
					ErrorLog.println("SIMFromMinjiXml0Dialog::initialize " + "stirngLotNumber is null" + " for i i= " + i);
					}
				lotNumberOutPutList += "\n";
			}
		}
		this.jTextArea.setText(lotNumberOutPutList);
		this.jLabelCountLotNumber.setText("合計 " + (stringLotNumber == null ? 0 : stringLotNumber.length) + " 筆を出力します" );
		// Resets the result so that an OK from an earlier showing does not carry over.
		isOK = false;
		updateEnabled();
	}
	/*---------------*/
	/* updateEnabled */
	/*---------------*/
	private void updateEnabled() {}
	/*---------------*/
	/* checkValues   */
	/*---------------*/
	private boolean checkValues() {
		// When SwingUtil.checkString rejects the field text, processButtonOk returns and the
		// dialog stays open.
		if ( SwingUtil.checkString(
			this.getTitle(),"SIMA共通フォーマットファイル(.sim)　出力ファイル",jTextFieldSaveSim) == false) return false;
		return true;
	}
	// was the dialog closed with OK?
	public boolean isOK() { return isOK; }
	/**
	 * Returns the field text as typed.
	 */
	String getSaveSim() { return jTextFieldSaveSim.getText(); };
	/**
	 * Call after pack so the size is known. For a frame at (100,50) sized 800x600 and a dialog
	 * sized 400x300, the position is (300,200). Each coordinate is then clamped to lie between 0
	 * and the screen size minus the dialog size, so the dialog never starts off-screen.
	 */
	void setLocationToCenter( JFrame frameLand ) {
		Dimension dimMe = getSize();
		Dimension dimFrameLand = frameLand.getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		Point point = frameLand.getLocation();
		point.translate( (dimFrameLand.width-dimMe.width)/2, (dimFrameLand.height-dimMe.height)/2 );
		point.x = Math.max( 0, Math.min( point.x, screenSize.width  - getSize().width ) );
		point.y = Math.max( 0, Math.min( point.y, screenSize.height - getSize().height) );
		this.setLocation( point.x, point.y );
	}
	/*----------------*/
	/* buttonOk_Click */
	/*----------------*/
	private void processButtonOk() {
		// Settings are saved only after validation passes. isOK is set before dispose so that the
		// caller sees true once the modal show returns.
		if ( checkValues() == false ) return;
		updateIni( false, null );
		isOK = true;
		this.dispose();
	}
	/*----------------*/
	/* buttonCancel_Click */
	/*----------------*/
	private void processButtonCalcel() {
		isOK = false;
		this.dispose();
	}
	/*------------------*/
	/* buttonInitSave_click */
	/*------------------*/
	private void processButtonInitSave(){
		// A null file leaves the field and the settings unchanged.
		File file = DialogInit.getFileSave( getTitle(),this );
		if ( file == null ) return;
		updateIni( false, file );
	}
	/*------------------*/
	/* ButtonInitOpen_click*/
	/*------------------*/
	private void processButtonInitOpen(){
		// A null file leaves the field unchanged. Otherwise the field is reloaded from the chosen
		// file.
		File file = DialogInit.getFileOpen( getTitle(),this);
		if ( file == null ) return;
		updateIni( true, file );
	}
	/*------*/
	/* data */
	/*------*/
	private boolean isOK;
	private AppMediator appMediator;
	private final JPanel jPanelMain = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final BorderLayout bl_jPanelMain = new BorderLayout();

	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelCenterCenter = new JPanel();
	private final JPanel jPanelCenterSouth = new JPanel();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelSaveSimTxt = new JPanel();
	private final JTextField jTextFieldSaveSim = new JTextField();
	private final JButton jButtonSaveSim = new JButton();
	private final JTextArea jTextArea = new JTextArea();
	private final JScrollPane jScrollPanel = new JScrollPane();
	private final JLabel jLabelCountLotNumber = new JLabel("");





}
