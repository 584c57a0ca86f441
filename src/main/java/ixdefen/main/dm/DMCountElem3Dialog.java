/*
 * A modal Swing dialog that gathers a DM data input folder, a CSV input file of classification
 * codes and names, and three CSV output paths, and stores them in settings kept by DialogInit
 * under the dialog's title. The constructor builds the layout and then fills the text fields from
 * the default settings. OK checks the two input fields, writes all five values back to the default
 * settings, sets the OK flag and disposes the dialog, while Cancel only clears the flag. A caller
 * reads isOK and the getters after the modal dialog closes, and initialize clears the flag before
 * a new showing. Two more buttons save the settings to, or load them from, a file the user picks.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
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
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

class DMCountElem3Dialog extends JDialog
{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Becomes true only in processOk after validation passes. Cancel and initialize set it false,
	 * and closing the window any other way leaves it unchanged.
	 */
	private boolean isOK;
	private AppMediator appMediator;
	
	// 入力
	private final JTextField jTextFieldOpenDm = new JTextField();

	// Button
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenDm = new JPanel();
	private final JButton jButtonOpenDm = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveCsv0 = new JPanel();
	private final JTextField jTextFieldSaveCsv0 = new JTextField();
	private final BorderLayout borderLayout7 = new BorderLayout();
	private final JButton jButtonSaveCsv0 = new JButton();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JPanel jPanelOpenCsv = new JPanel();
	private final BorderLayout borderLayout8 = new BorderLayout();
	private final JButton jButtonOpenCsv = new JButton();
	private final JTextField jTextFieldSaveCsv1 = new JTextField();
	private final JPanel jPanelSaveCsv1 = new JPanel();
	private final BorderLayout borderLayout9 = new BorderLayout();
	private final JButton jButtonSaveCsv1 = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace = new JLabel("");
	private final JPanel jPanelSaveCsv2 = new JPanel();
	private final JTextField jTextFieldSaveCsv2 = new JTextField();
	private final JButton jButtonSaveCsv2 = new JButton();

	DMCountElem3Dialog(String title, AppMediator appMediator)
	{
		// The title must be set before updateIni, because DialogInit keys its settings by
		// getTitle().
		setTitle(title);
		this.appMediator = appMediator;
		// If layout building fails, the exception is only printed and the dialog is still created
		// and filled.
		try { jbInit();	} catch(Exception e) {e.printStackTrace(); }
		updateIni(true, null);
	}

	private void jbInit() throws Exception
	{
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{ processOk();
			}
		});

		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{ processCancel();
			}
		});

		// Being modal, setVisible(true) blocks the caller until processOk or processCancel
		// disposes the dialog.
		setModal(true);

		jPanelOpenDm.setBorder(new TitledBorder(null, "DMデータファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenDm.setLayout(borderLayout1);

		jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);

		jButtonOpenDm.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{ DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
			}
		});
		jButtonOpenDm.setText("選択...");

		jPanelSaveCsv0.setBorder(new TitledBorder(null, "DMファイル別のCSV（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveCsv0.setLayout(borderLayout7);

		jTextFieldSaveCsv0.setHorizontalAlignment(SwingConstants.LEFT);

		jButtonSaveCsv0.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{ DialogSave.selectSaveCsv(false, jTextFieldSaveCsv0, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveCsv0.setText("選択...");

		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{ processInitSave();
			}
		});

		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{ processInitOpen();
			}
		});

		jTextFieldOpenCsv.setHorizontalAlignment(SwingConstants.LEFT);

		jPanelOpenCsv.setBorder(new TitledBorder(null, "分類コードと名称のCSV（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenCsv.setLayout(borderLayout8);

		jButtonOpenCsv.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{ DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv, 0, appMediator.getLandFrame());
			}
		});

		jButtonOpenCsv.setText("選択...");

		jTextFieldSaveCsv1.setHorizontalAlignment(SwingConstants.LEFT);

		jPanelSaveCsv1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "全体のCSV（出力ファイル）分類コード別", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveCsv1.setLayout(borderLayout9);

		jButtonSaveCsv1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{ DialogSave.selectSaveCsv(true, jTextFieldSaveCsv1, 0, appMediator.getLandFrame());
			}
		});

		jButtonSaveCsv1.setText("選択...");
		jPanelOpenDm.add(jButtonOpenDm, BorderLayout.EAST);
		jPanelOpenDm.add(jTextFieldOpenDm, BorderLayout.CENTER);

		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);

		jPanelSaveCsv0.add(jButtonSaveCsv0, BorderLayout.EAST);
		jPanelSaveCsv0.add(jTextFieldSaveCsv0, BorderLayout.CENTER);
		
		jPanelSaveCsv1.add(jButtonSaveCsv1, BorderLayout.EAST);
		jPanelSaveCsv1.add(jTextFieldSaveCsv1, BorderLayout.CENTER);
		
		// Six equal-height rows are filled in order: the DM input, the code CSV input, the empty
		// spacer label, and the three output panels. jPanelSaveCsv2 is added later and takes the
		// sixth row.
		jPanelCenter.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelCenter.add(jPanelOpenDm);
		jPanelCenter.add(jPanelOpenCsv);
		jPanelCenter.add(jLabelSpace);
		jPanelCenter.add(jPanelSaveCsv0);
		jPanelCenter.add(jPanelSaveCsv1);
		
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		jPanelSaveCsv2.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "全体のCSV（出力ファイル）実データ区分別", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Added after jPanelSaveCsv1, so it becomes the last grid row.
		jPanelCenter.add(jPanelSaveCsv2);
		jPanelSaveCsv2.setLayout(new BorderLayout());
		jTextFieldSaveCsv2.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveCsv2.add(jTextFieldSaveCsv2, BorderLayout.CENTER);

		jButtonSaveCsv2.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv2, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveCsv2.setText("選択...");
		jPanelSaveCsv2.add(jButtonSaveCsv2, BorderLayout.EAST);

		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{ DialogHelp.processHelp("DMCountElem3Dialog");
			}
		});
		// Appended to the south flow panel after the two settings buttons, so Help shows last.
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * initValue true reads the settings into the fields, and false writes the fields out. A null
	 * iniFile selects the default settings file, otherwise the given path is used. The file is
	 * read before the field calls and saved after them. Each key string matches its field name, so
	 * renaming a key orphans the stored values.
	 */
	private void updateIni(boolean initValue, File iniFile)
	{
		DialogInit ini = new DialogInit(getTitle());
		if (initValue){
			if (iniFile == null){
				ini.readFile(); // 設定ファイル読み込み
			}else{
				ini.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport()); // 設定ファイル読み込み
			}
		}
		ini.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", initValue);
		ini.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", initValue);
		ini.updateIni(jTextFieldSaveCsv0, "jTextFieldSaveCsv0", initValue);
		ini.updateIni(jTextFieldSaveCsv1, "jTextFieldSaveCsv1", initValue);
		ini.updateIni(jTextFieldSaveCsv2, "jTextFieldSaveCsv2", initValue);
		if (!initValue){
			if (iniFile == null){
				ini.saveFile(); // 設定ファイル保存
			}else{
				ini.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport()); // 設定ファイル保存
			}
		}else{
			// Runs only after loading, so enabled states follow the newly loaded values.
			updateEnabled();
		}
	}

	private void updateEnabled()
	{
		// 有効・無効
	}

	void initialize()
	{
		isOK = false;
	}

	boolean isOK()
	{ return isOK;
	}

	/**
	 * Each getter returns the raw field text. Only the two input paths are checked by checkValid,
	 * so output paths may be empty.
	 */
	String getOpenDm()
	{ return jTextFieldOpenDm.getText();
	}
	String getOpenCsv()
	{ return jTextFieldOpenCsv.getText();
	}
	String getSaveCsv0()
	{ return jTextFieldSaveCsv0.getText();
	}
	String getSaveCsv1()
	{ return jTextFieldSaveCsv1.getText();
	}
	String getSaveCsv2()
	{ return jTextFieldSaveCsv2.getText();
	}
	/**
	 * Only the two input fields are checked, and checking stops at the first field
	 * SwingUtil.checkString rejects. Blank output fields do not block OK.
	 */
	private boolean checkValid()
	{ // 値のチェック
		if (!SwingUtil.checkString(getTitle(), "DMファイル入力フォルダ", jTextFieldOpenDm)){
			return false;
		}
		if (!SwingUtil.checkString(getTitle(), "分類コードと名称のCSV", jTextFieldOpenCsv)){
			return false;
		}
		return true;
	}

	/**
	 * Uses getSize(), so the dialog must already be sized, for example by pack(). Example: a
	 * 400x300 dialog over an 800x600 frame at (100,50) moves by (200,150) to (300,200). On a
	 * 1920x1080 screen, x is limited to 1920-400=1520 and y to 780, and both are floored at 0, so
	 * the dialog never starts off the top-left of the screen.
	 */
	void setLocationToCenter(JFrame frame)
	{ // フレームを中心に表示
		Dimension dim1 = getSize();
		Dimension dim2 = frame.getSize();
		Dimension dim3 = getToolkit().getScreenSize();
		Point loc = frame.getLocation();
		loc.translate((dim2.width-dim1.width)/2,(dim2.height-dim1.height)/2);
		loc.x = Math.max(0,Math.min(loc.x, dim3.width-getSize().width));
		loc.y = Math.max(0,Math.min(loc.y, dim3.height-getSize().height));
		setLocation(loc.x,loc.y);
	}

	private void processOk()
	{ // OK [決定]
		if (!checkValid()){
			return;
		}
		// Saving happens only after validation, so rejected entries never reach the default
		// settings, and Cancel never saves.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	private void processCancel()
	{ // Cancel [キャンセル]
		isOK = false;
		dispose();
	}

	private void processInitSave()
	{ // 設定ファイル保存
		// A null return, such as a cancelled file chooser, leaves both the settings and the fields
		// untouched.
		File iniFile = DialogInit.getFileSave(getTitle(), this);
		if (iniFile != null){
			updateIni(false, iniFile);
		}
	}

	private void processInitOpen()
	{ // 設定ファイル読み込み
		// Loads the chosen file into the fields only. The default settings change only when OK is
		// pressed afterwards.
		File iniFile = DialogInit.getFileOpen(getTitle(), this);
		if (iniFile != null){
			updateIni(true, iniFile);
		}
	}

}
