/*
 * Modal Swing dialog that lets the user pick one of three contour clean-up operations: listing
 * closed contours below an area threshold, deleting closed contours below an area threshold, or
 * deleting contours whose elevation value is odd. The two-argument constructor builds the widgets,
 * loads saved settings through DialogInit and syncs which text field is editable. OK validates the
 * input, writes the settings back, sets isOK and disposes the dialog, while Cancel only clears
 * isOK. Callers read isOK() and then the is/get methods once the modal dialog returns.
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

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Chk;
import ixdefen.util.StringUtil;

public class DMDeleteNoiseContourDialog extends JDialog {
	
	private static final long serialVersionUID = 1L;

	// 親フレーム
	private JFrame jFrame;
	// アプリケーションメディエータ
	private AppMediator appMediator;
	/**
	 * Set true only by a successful OK; callers check it after the modal dialog closes to decide
	 * whether to act on the getters.
	 */
	private boolean isOK;

	private JTextField jTextFieldListupSmallArea;
	private JTextField jTextFieldDeleteSmallArea;
	/**
	 * Grouping makes the three radio buttons mutually exclusive, so exactly one operation is
	 * chosen; the list-up option starts selected.
	 */
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private JRadioButton jRadioButtonListupSmallArea;
	private JRadioButton jRadioButtonDeleteSmallArea;
	private JRadioButton jRadioButtonDeleteOddNumber;


	// コンストラクタ
	public DMDeleteNoiseContourDialog() {
		
		// 中心Panel
		JPanel panelCenter = new JPanel();
		getContentPane().add(panelCenter, BorderLayout.CENTER);
		// Three rows, one per operation panel, in the order list-up, delete-small, delete-odd.
		panelCenter.setLayout(new GridLayout(3, 1, 0, 0));

		JPanel panelListupSmallArea = new JPanel();
		panelListupSmallArea.setBorder(new TitledBorder(null, "面積が小さい等高線をリストアップ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panelCenter.add(panelListupSmallArea);
		panelListupSmallArea.setLayout(new BorderLayout(0, 0));
		jRadioButtonListupSmallArea = new JRadioButton("面積が小さい閉じた等高線をリストアップ");
		// Each radio listener calls updateEnabled so the threshold field beside the chosen option
		// becomes editable and the other is greyed out.
		jRadioButtonListupSmallArea.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupProcess.add(jRadioButtonListupSmallArea);
		jRadioButtonListupSmallArea.setSelected(true);
		panelListupSmallArea.add(jRadioButtonListupSmallArea, BorderLayout.WEST);
		jTextFieldListupSmallArea = new JTextField();
		jTextFieldListupSmallArea.setHorizontalAlignment(SwingConstants.RIGHT);
		panelListupSmallArea.add(jTextFieldListupSmallArea, BorderLayout.CENTER);
		jTextFieldListupSmallArea.setText("1.0\r\n");
		jTextFieldListupSmallArea.setColumns(10);
		panelListupSmallArea.add(new JLabel("平方メートル未満"), BorderLayout.EAST);
		
		JPanel panelDeleteSmallArea = new JPanel();
		panelDeleteSmallArea.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "面積が小さい等高線を削除", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelCenter.add(panelDeleteSmallArea);
		panelDeleteSmallArea.setLayout(new BorderLayout(0, 0));
		jRadioButtonDeleteSmallArea = new JRadioButton("面積が小さい閉じた等高線を削除　　　");
		jRadioButtonDeleteSmallArea.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupProcess.add(jRadioButtonDeleteSmallArea);
		panelDeleteSmallArea.add(jRadioButtonDeleteSmallArea, BorderLayout.WEST);
		panelDeleteSmallArea.add(new JLabel("平方メートル未満"), BorderLayout.EAST);
		jTextFieldDeleteSmallArea = new JTextField();
		jTextFieldDeleteSmallArea.setHorizontalAlignment(SwingConstants.RIGHT);
		panelDeleteSmallArea.add(jTextFieldDeleteSmallArea, BorderLayout.CENTER);
		jTextFieldDeleteSmallArea.setText("1.0");
		jTextFieldDeleteSmallArea.setColumns(10);
		
		JPanel panelDeleteOddNumber = new JPanel();
		panelDeleteOddNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "標高値が奇数の等高線を削除", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelCenter.add(panelDeleteOddNumber);
		panelDeleteOddNumber.setLayout(new BorderLayout(0, 0));
		jRadioButtonDeleteOddNumber = new JRadioButton("標高値が奇数の等高線を削除");
		jRadioButtonDeleteOddNumber.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupProcess.add(jRadioButtonDeleteOddNumber);
		// This option has no threshold field, so choosing it leaves both text fields disabled.
		panelDeleteOddNumber.add(jRadioButtonDeleteOddNumber, BorderLayout.CENTER);
		
		JPanel panelSouth = new JPanel();
		getContentPane().add(panelSouth, BorderLayout.SOUTH);	
		panelSouth.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		JButton buttonOk = new JButton("OK");
		buttonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				processButtonOk();
			}
		});
		panelSouth.add(buttonOk);
	
		JButton buttonCancel = new JButton("キャンセル");
		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				processButtonCancel();
			}
		});
		panelSouth.add(buttonCancel);
		
		JButton buttonInitSave = new JButton("設定を保存");
		buttonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				processButtonInitSave();
			}
		});
		panelSouth.add(buttonInitSave);
	
		JButton buttonInitOpen = new JButton("設定を開く");
		buttonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				processButtonInitOpen();
			}
		});
		panelSouth.add(buttonInitOpen);
		
		JButton buttonHelp = new JButton("ヘルプ");
		buttonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				DialogHelp.processHelp("DMDeleteNoiseContourDialog");
			}
		});
		panelSouth.add(buttonHelp);
		
	}

	// コンストラクタ
	public DMDeleteNoiseContourDialog(String menuName, AppMediator appMediator) {
		// this() builds every widget first, so updateIni below has the components it fills from
		// saved settings.
		this();
		setTitle(menuName);
		
		this.appMediator = appMediator;
		// The parent frame comes from the mediator, so a null appMediator throws
		// NullPointerException here.
		jFrame = appMediator.getLandFrame();

		this.appMediator 		= appMediator;			
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Being modal, a caller's setVisible(true) blocks until OK or Cancel disposes the dialog,
		// after which the getters can be read.
		setModal(true);
		
		// Loads the last saved settings from the default location into the controls, which also
		// resyncs field enabling.
		updateIni(true, null);

		Chk.wrt("DMDeleteNoiseContourDialog::DMDeleteNoiseContourDialog menuName=" + menuName);
	}


	/**
	 * With isRead true the DialogInit is loaded first (default location when inputFile is null,
	 * otherwise the chosen file) and values flow into the controls; with isRead false control
	 * values flow into DialogInit and are then saved to the same kind of target.
	 */
	private void updateIni(boolean isRead, File inputFile) {
		DialogInit dialogInit = new DialogInit(getTitle());
		if (isRead){
			if (inputFile == null){
				dialogInit.readFile();
			}else{
				dialogInit.readFile(inputFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jRadioButtonListupSmallArea, "jRadioButtonListupSmallArea", isRead);
		dialogInit.updateIni(jTextFieldListupSmallArea, "jTextFieldClassCodeTar", isRead);		
		dialogInit.updateIni(jRadioButtonDeleteSmallArea, "jRadioButtonDeleteSmallArea", isRead);
		dialogInit.updateIni(jTextFieldDeleteSmallArea, "jTextFieldClassCodeRef", isRead);		
		dialogInit.updateIni(jRadioButtonDeleteOddNumber, "jRadioButtonDeleteOddNumber", isRead);
		
		if (!isRead){
			if (inputFile == null){
				dialogInit.saveFile();
			}else{
				dialogInit.saveFile(inputFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}else{
			// Resyncs field enabling with whatever radio selection was just loaded.
			updateEnabled();
		}
	}



	/**
	 * Only the field attached to the selected option is editable; with the odd-number option
	 * selected both fields are disabled.
	 */
	private void updateEnabled(){
		jTextFieldListupSmallArea.setEnabled(jRadioButtonListupSmallArea.isSelected());
		jTextFieldDeleteSmallArea.setEnabled(jRadioButtonDeleteSmallArea.isSelected());
	}


	/**
	 * イニシャライズ
	 */	
	void initialize(){
		// Resets isOK so a reused dialog does not report an earlier OK.
		isOK  = false;		
	}
	
	/**
	 * データの整合性をチェック
	 */	
	private boolean checkValid(){
		// The list-up field is checked whatever option is selected, while the delete-small field
		// is checked as a number only when its option is chosen; the first failing check returns
		// false.
		if (!SwingUtil.checkString(getTitle() , "分類コード", jTextFieldListupSmallArea)){
			return false;
		}
		if (jRadioButtonDeleteSmallArea.isSelected() && !SwingUtil.checkDouble(getTitle() , "面積", jTextFieldDeleteSmallArea)){
			return false;
		}

		return true;
	}

	/*
	 * ゲッター
	 */
	boolean isOK(){
		return isOK;
	}

	boolean isListupSmallArea(){
		return jRadioButtonListupSmallArea.isSelected();
	}
	double getListupSmallArea(){
		// Parses the field text at call time, so the value reflects the field contents when called
		// rather than a copy taken at OK.
		return StringUtil.parseDouble(jTextFieldListupSmallArea.getText());
	}


	boolean isDeleteSmallArea(){
		return jRadioButtonDeleteSmallArea.isSelected();
	}
	double getDeleteSmallArea(){
		return StringUtil.parseDouble(jTextFieldDeleteSmallArea.getText());
	}

	boolean isDeleteOddNumber(){
		return jRadioButtonDeleteOddNumber.isSelected();
	}

	
	/**
	 * セットロケーション
	 */	
	void setLocationToCenter(JFrame frameParent){
		// Centers the dialog on the parent, then clamps it onto the screen; for example a parent
		// at (100,50) sized 800x600 and a 400x300 dialog give (300,200), and on a 1920x1080 screen
		// x is kept within 0..1520 and y within 0..780. The dialog's size must already be set for
		// this to work.
		Dimension s = getSize();
		Dimension p = frameParent.getSize();
		Dimension ds = this.getToolkit().getScreenSize();
		
		Point location = frameParent.getLocation();
		location.translate( (p.width - s.width)/2, (p.height - s.height)/2 );
		location.x = Math.max(0, Math.min(location.x, ds.width-this.getSize().width));
		location.y = Math.max(0, Math.min(location.y, ds.height-this.getSize().height));

		setLocation(location.x, location.y);		
	}


	/**
	 * ボタンＯＫの動作
	 */
	private void processButtonOk(){
		// Invalid input leaves the dialog open with isOK still false.
		if (!checkValid()){
			return;
		}
		
		// Saves the current settings to the default location so the next opening of the dialog
		// starts with them.
		updateIni(false, null);

		isOK  = true;
		dispose();
	}

	/**
	 * ボタンキャンセルの動作
	 */
	private void processButtonCancel(){
		isOK  = false;
		// Cancel closes without saving settings.
		dispose();

	}

	/**
	 * ボタン設定保存の動作
	 */
	private void processButtonInitSave(){
		File outputFile = DialogInit.getFileSave(getTitle(), this);
		// A null result skips saving.
		if (outputFile != null){
			updateIni(false, outputFile);
		}
	}

	/**
	 * ボタン設定開くの動作
	*/
	private void processButtonInitOpen(){
		File inputFile = DialogInit.getFileOpen(getTitle(), this);
		if (inputFile != null){
			// Loading from a file replaces the control values and resyncs enabling but keeps the
			// dialog open.
			updateIni(true, inputFile);
		}
	}
	
}
