/*
 * A modal Swing dialog collects the settings for a LAS-versus-TIN difference run: an input LAS
 * file or folder, a TIN text folder, upper and lower bounds on distance from the TIN, the
 * Generation Software choice, whether to copy VLRs, and an output LAS file or folder. The
 * constructor first builds the components with jbInit and then fills them from saved settings with
 * updateIni(true, file). OK runs checkValid, writes the current values to the default settings
 * file, sets isOK and disposes the dialog. Cancel clears isOK. Because initialize resets isOK,
 * calling it before each showing keeps an earlier OK from carrying over, and the caller reads isOK
 * and the getters after the modal call returns.
 */
package ixdefen.main.las;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * <p>
 * 「バッチ処理(複数メニュー指定)」対応用のダイアログ
 * </p>
 * 
 */
class LASGetDifferenceFromTin2Dialog extends JDialog
{

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
	
	
	/** メニュー名 */
	private String menuName;

	
	/** ファイルにセーブするためのキー */
	private String classNameAction;
	
	/** AppMeditator */
	private AppMediator appMediator;
	
	
	/** OKボタンを押したかどうか */
	private boolean isOK;
	
	
	/** 入力LASファイル、入力LASフォルダ */ 
	private final JTextField jTextFieldOpenLas = new JTextField();
	/** 出力LASファイル、出力LASフォルダ */ 
	private final JTextField jTextFieldSaveLas = new JTextField();
	/** TIN のファイルまたはフォルダ */ 
	private final JTextField jTextFieldOpenTinTxt = new JTextField();
	
	
	/** パネル中央 */
	private final JPanel jPanelCenter = new JPanel();
	/** パネル南 */
	private final JPanel jPanelSouth = new JPanel();
	/** OK */
	private final JButton jButtonOK = new JButton();
	/** キャンセル */
	private final JButton jButtonCancel = new JButton();

	/** パネル 入力元ファイル、入力元フォルダ */
	private final JPanel jPanelOpenLas = new JPanel();
	
	
	/** 入力元ファイル選択ボタン */
	private final JButton jButtonOpenLas = new JButton();
	
	/** レイアウト マネージャ */
	private final BorderLayout borderLayout6 = new BorderLayout();
	/** レイアウト jPanelSveLas */
	private final BorderLayout bl_jPanelSaveLas = new BorderLayout();
	/** 出力先ファイル選択ボタン */
	private final JButton jButtonSaveLas = new JButton();
	
	/** パネル 出力LASファイル */
	private final JPanel jPanelSaveLas = new JPanel();
	
	
	
	/** 設定を保存時 */
	private final JButton jButtonInitSave = new JButton();
	/** 設定を開く時 */
	private final JButton jButtonInitOpen = new JButton();
	
	
	/** パネル 点生成ソフトウェア */
	private final JPanel jPanelGenerationSoftware = new JPanel();
	/** 点生成ソフトウェアのレイアウト */
	private final GridLayout gl_jPanelGenerationSoftware = new GridLayout();
	/** このアプリケーションラジオボタン */
	private final JRadioButton jRadioButtonGenerationSoftwareThis = new JRadioButton();
	/** 元のLASに記録されている文字列ラジオボタン */
	private final JRadioButton jRadioButtonGenerationSoftwareOpen = new JRadioButton();
	/** ボタングループ */
	private final ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();
	
	
	/** TIN ファイル選択ボタン */
	private final JButton jButtonOpenTinTxt = new JButton();
	

	/** ヘルプボタン */
	private final JButton jButtonHelp = new JButton("ヘルプ");
	
	
	/** パネル ファイルまたはフォルダ */
	private final JPanel jPanelFileOrFolder = new JPanel();
	/** ラジオボタン ファイル */
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	/** ラジオボタン フォルダ */
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	/** ボタングループ ファイルまたはフォルダ */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	
	
	/** セパレータ */
	private final JLabel jLabelSpace0 = new JLabel("");
	/** セパレータ */
	private final JLabel jLabelSpace2 = new JLabel("");
	
	/** TINからの離れの上限 */
	private final JTextField jTextFieldFromTinUpper = new JTextField();
	/** TINからの離れの上限パネル */
	private final JPanel jPanelFromTinUpper = new JPanel();
	/** TINからの離れの下限パネル */
	private final JPanel jPanelFormTinLower = new JPanel();
	/**
	 * Text of the lower bound on distance from the TIN; it defaults to "0.0" and is parsed each
	 * time getFromTinLower is called.
	 */
	private final JTextField jTextFieldFromTinLower = new JTextField();
	
	/** セパレータ */
	private final JLabel jLabelSpace1 = new JLabel("");
	

	/** Variable Length Records (VLRs)パネル */
	private final JPanel jPanelVariableLengthRecords = new JPanel();
	/** Variable Length Records (VLRs)チェックボックス */
	private final JCheckBox jCheckBoxVariableLengthRecords = new JCheckBox("Variable Length Records (VLRs) をコピーする");
	
	
	/**
	 * <p>
	 * コンストラクタ
	 * </p>
	 * 
	 * @param menuName メニュー名
	 * @param classNameAction ファイルにセーブするためのキー
	 * @param file 設定ファイル、null ならば既定の設定ファイル
	 * @param appMediator AppMediator (LandFram と読み込み REport の親)
	 */
	LASGetDifferenceFromTin2Dialog(
			String menuName, String classNameAction, File file, 
			AppMediator appMediator
	) {
		
		// The title is the menu name plus a fixed suffix for batch processing with several menus.
		this.setTitle(
				menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		
		// menuName keys the saved settings, titles the validation messages in checkValid and is
		// passed to the settings file choosers.
		this.menuName = menuName;
		// Together with menuName, this key picks which saved settings DialogInit reads and writes.
		this.classNameAction = classNameAction;
		
		// appMediator supplies the land frame that parents the file choosers, the land report used
		// when a settings file is given explicitly, and the warning dialog.
		this.appMediator = appMediator;
		
           
		// GUI コンポーネントの初期化
		try {
			// Components must exist before updateIni copies saved values into them; an exception
			// here is only printed, so construction carries on.
			jbInit();
		}
		catch (Exception e) {
			// プログラマが デバッグするための場所です(このエラーが起こらないはず)
			e.printStackTrace();
		}
		
		
		// 設定ファイルを読み込んで、GUI コンポーネントを値を設定
		this.updateIni(true, file);
		
		
	}
	
	
	/**
	 * The center panel is an eleven-row grid filled by the add calls below in row order: mode,
	 * input LAS, spacer, TIN, spacer, upper bound, lower bound, spacer, Generation Software, VLRs,
	 * output LAS.
	 */
	private void jbInit() throws Exception {

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});

		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});
		
		
		// With a modal dialog, setVisible blocks the caller until dispose runs in processOk or
		// processCancel, and the caller can then read isOK.
		this.setModal(true);


		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});

		
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		
		
		/**  パネルInput [入力元]
		 *
		 */
		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);

		// 元ファイルグループ
		jPanelOpenLas.setBorder(
				new TitledBorder(
						UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)入力", 
						4, 2, null, new Color(0, 0, 0)
				)
		);
		jPanelOpenLas.setLayout(borderLayout6);

		
		
		
		// 入力元ファイル選択
		jButtonOpenLas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRadioButtonFileOrFolderFile.isSelected();

				// The current file/folder choice is passed in so the chooser matches that mode,
				// and the chosen path lands in jTextFieldOpenLas.
				DialogOpen.selectOpenLas(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldOpenLas, 0, 
						appMediator.getLandFrame());
			}
		});

		
		

		// Because the row count is fixed, GridLayout derives the column count from the number of
		// components, so a twelfth add would split the grid into two columns.
		jPanelCenter.setLayout(new GridLayout(11, 1, 0, 0));



		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		// Zero rows with two columns places the two mode radio buttons side by side.
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));


		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);

		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder mode is the default until updateIni loads a saved choice over it.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		
		
		jButtonOpenLas.setText("選択...");
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);

		jPanelCenter.add(jPanelOpenLas);
		
		
		jPanelCenter.add(jLabelSpace0);
		
		
		JPanel panel = new JPanel();
		jPanelCenter.add(panel);
		panel.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), "TIN(.txt)ファイル（入力フォルダ）", 
				TitledBorder.LEADING, TitledBorder.TOP, null, 
				new Color(0, 0, 0)));
		panel.setLayout(new BorderLayout(0, 0));
		
		jTextFieldOpenTinTxt.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldOpenTinTxt.setColumns(10);
		panel.add(jTextFieldOpenTinTxt, BorderLayout.CENTER);
		
		
		
		jButtonOpenTinTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The TIN chooser always gets false instead of the file/folder radio state, so the
				// TIN selection does not follow the mode chosen for the LAS paths.
				DialogOpen.selectOpenTxt(
						false, jTextFieldOpenTinTxt, 0, 
						appMediator.getLandFrame());
			}
		});

		
		
		jButtonOpenTinTxt.setText("選択...");
		
		panel.add(jButtonOpenTinTxt, BorderLayout.EAST);
		
		jPanelCenter.add(jLabelSpace1);
		
		
		
		// TINからの離れの上限
		jPanelFromTinUpper.setBorder(
				new TitledBorder(
						null, 
						"TINからの離れの上限", 
						TitledBorder.LEADING, TitledBorder.TOP, 
						null, null));
		jPanelCenter.add(jPanelFromTinUpper);
		// With zero rows and five columns, the single text field fills one cell, which is a fifth
		// of the panel width.
		jPanelFromTinUpper.setLayout(new GridLayout(0, 5, 0, 0));
		
		
		// The default upper bound is 10.0, and a saved value replaces it when settings are loaded.
		jTextFieldFromTinUpper.setText("10.0");
		
		jPanelFromTinUpper.add(jTextFieldFromTinUpper);
		jTextFieldFromTinUpper.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldFromTinUpper.setColumns(10);

		
		
		
		// TINからの離れの下限パネル
		jPanelFormTinLower.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), "TINからの離れの下限", 
				TitledBorder.LEADING, TitledBorder.TOP, null, 
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFormTinLower);
		jPanelFormTinLower.setLayout(new GridLayout(0, 5, 0, 0));
		
		
		// 下限
		jTextFieldFromTinLower.setText("0.0");
		
		jTextFieldFromTinLower.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldFromTinLower.setColumns(10);
		
		jPanelFormTinLower.add(jTextFieldFromTinLower);
		
		
		jPanelCenter.add(jLabelSpace2);

		
		
		// The south panel shows its buttons left to right in add order: OK, Cancel, save settings,
		// open settings, then Help, which is added last.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		
		
		jTextFieldSaveLas.setHorizontalAlignment(SwingConstants.LEFT);

		
		
		jButtonSaveLas.setText("選択...");
		jButtonSaveLas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output chooser follows the same file/folder mode as the input LAS chooser.
				DialogSave.selectSaveLas(
						jRadioButtonFileOrFolderFile.isSelected(), 
						jTextFieldSaveLas, 
						appMediator.getLandFrame());
			}
		});



		jPanelGenerationSoftware.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), "Generation Software", 
				TitledBorder.LEADING, TitledBorder.TOP, null, 
				new Color(0, 0, 0)));
		jPanelGenerationSoftware.setLayout(gl_jPanelGenerationSoftware);
		// Zero rows with two columns puts both Generation Software options on a single row.
		gl_jPanelGenerationSoftware.setColumns(2);
		gl_jPanelGenerationSoftware.setRows(0);
		
		// "This application" is preselected, and the shared ButtonGroup keeps the two options
		// mutually exclusive.
		jRadioButtonGenerationSoftwareThis.setSelected(true);
		jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
		jRadioButtonGenerationSoftwareThis.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});

		jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
		jRadioButtonGenerationSoftwareOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});

		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		
		
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis, null);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen, null);
		
		jPanelCenter.add(jPanelGenerationSoftware);
		
		
		
		jPanelVariableLengthRecords.setBorder(new TitledBorder(null, "Variable Length Records (VLRs)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelVariableLengthRecords);
		jPanelVariableLengthRecords.setLayout(new GridLayout(1, 0, 0, 0));
		
		
		// Copying VLRs is on by default.
		jCheckBoxVariableLengthRecords.setSelected(true);
		jPanelVariableLengthRecords.add(jCheckBoxVariableLengthRecords);
		
		
		
		
		jPanelSaveLas.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), "LAS(.las)ファイル出力", 
				TitledBorder.LEADING, TitledBorder.TOP, null, 
				new Color(0, 0, 0)));
		jPanelSaveLas.setLayout(bl_jPanelSaveLas);

		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);

		jPanelCenter.add(jPanelSaveLas);
		
		
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		
		
		
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help topic is chosen by this fixed string.
				DialogHelp.processHelp("LASGetDifferenceFromTin2Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		
		
	}

	
	/**
	 * <p>
	 * INI ファイルから GUI コンポーネントに入力
	 * GUI コンポーネントから INI ファイルに出力
	 * GUI コンポーネントの 不整合チェック, 不整合ならば修正 
	 * </p>
	 * 
	 * @param load true: 読み込み
	 * @param file 設定ファイル, null ならばデフォルト
	 */
	void updateIni(boolean load, File file) 
	{
		// A fresh DialogInit is made on each call: when loading it reads before the transfers
		// below, and when saving it writes after them.
		DialogInit dialogInit = new DialogInit(menuName, this.classNameAction);

		if (load) {
			// A null file means the default settings file; otherwise the chosen path is read, with
			// the land report passed along.
			if (file == null) {
				// 設定ファイルを読み込み
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		
		
		
		// Each control is paired with a key equal to its field name, so renaming a key would
		// orphan the values already saved under the old key.
		dialogInit.updateIni(
				jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", load);
		
		
		dialogInit.updateIni(
				jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", load);

		
		
		dialogInit.updateIni(
				jTextFieldOpenLas, "jTextFieldOpenLas", load);
		
		dialogInit.updateIni(
				jTextFieldOpenTinTxt, "jTextFieldOpenTinTxt", load);

		
		dialogInit.updateIni(
				jTextFieldFromTinUpper, "jTextFieldFromTinUpper", load);
		
		dialogInit.updateIni(
				jTextFieldFromTinLower, "jTextFieldFromTinLower", load);

		
		
		
		dialogInit.updateIni(
				jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", load);
		
		dialogInit.updateIni(
				jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", load);
		
		
		dialogInit.updateIni(
				jCheckBoxVariableLengthRecords, "jCheckBoxVariableLengthRecords", load);

		
		dialogInit.updateIni(
				jTextFieldSaveLas, "jTextFieldSaveLas", load);

		
		// Writing happens only after every control has been transferred, so the file holds the
		// current dialog state.
		if (!load) {
			if (file == null) {
				// 設定ファイルを書込み
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// After loading, enabled states are refreshed to match the loaded selections.
			updateEnabled();
		}
		
		
	}
	

	/**
	 * <p>
	 * enable されたり diable されたりのコントロール
	 * </p>
	 */
	private void updateEnabled() {

		

	}
	
	
	
	
	/**
	 * Resets isOK to false, so the result from an earlier showing does not leak into this one.
	 */
	void initialize() {

		this.updateEnabled();
		
		
		this.isOK = false;
		
		
	}
	
	
	boolean isOK() {
		
		return this.isOK;
	}
	
	
	
	boolean isFileOrFolderFile() {
		return this.jRadioButtonFileOrFolderFile.isSelected();
	}
	
	String getOpenLas() {
		return this.jTextFieldOpenLas.getText();
	}
	
	String getOpenTinTxt() {
		return this.jTextFieldOpenTinTxt.getText();
	}
	
	
	/**
	 * The bound is parsed from the current text through StringUtil.parseDouble at call time, not
	 * when OK is pressed.
	 */
	double getFromTinLower() {
		
		return StringUtil.parseDouble(this.jTextFieldFromTinLower.getText());
	}
	
	double getFromTinUpper() {
		
		return StringUtil.parseDouble(this.jTextFieldFromTinUpper.getText());
		
	}
	
	
	boolean isGenerationSoftwareThis() {
		
		
		return this.jRadioButtonGenerationSoftwareThis.isSelected();
	}
	
	boolean isGenerationSoftwareOpen() {
		
		return this.jRadioButtonGenerationSoftwareOpen.isSelected();
	}
	
	
	boolean isVariableLengthRecords() {
		return this.jCheckBoxVariableLengthRecords.isSelected();
	}
	
	
	
	String getSaveLas() {
		return this.jTextFieldSaveLas.getText();
	}

	
	
	
	
	/**
	 * <p>
	 * 入力チェック
	 * </p>
	 * 
	 * @return true：正常
	 */
	private boolean checkValid() 
	{

		// The checks run in order (input, TIN, output), and the first one that fails stops
		// validation and leaves the dialog open.
		if (!SwingUtil.checkString(this.menuName, "LASの入力ファイル、入力フォルダ", jTextFieldOpenLas)) {

			return false;
		}

		if (!SwingUtil.checkString(this.menuName, "TIN(.txt)入力フォルダ", jTextFieldOpenTinTxt)) {

			return false;
		}
		
		
		if (!SwingUtil.checkString(this.menuName, "LASの出力ファイル、出力フォルダ", jTextFieldSaveLas)) {

			return false;
		}

		


		if (this.jRadioButtonFileOrFolderFolder.isSelected()) {
			// compareTo returning 0 means exact string equality, so for example "data" and "data/"
			// count as different folders; this check applies only in folder mode.
			if (this.jTextFieldOpenLas.getText().compareTo(this.jTextFieldSaveLas.getText()) == 0) {
				this.appMediator.showWarningDialog("入力フォルダと出力フォルダが同じです");
				return false;
			}

		}


		return true;
	}
	
	
	
	
	
	/**
	 * Centers the dialog over frame and clamps it to the screen, so the dialog needs its final
	 * size first. Example: a frame at (100,50) sized 800x600 with a 400x300 dialog gives
	 * (300,200). On a 1024-wide screen, an x of 900 becomes min(900, 624) = 624, and a dialog
	 * wider than the screen clamps to 0.
	 */
	void setLocationToCenter(JFrame frame) {
		
		Dimension dialogSize = this.getSize();
		Dimension frameSize  = frame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point  location      = frame.getLocation();
		location.translate(
			(frameSize.width  - dialogSize.width)  / 2,
			(frameSize.height - dialogSize.height) / 2);
		location.x = Math.max(
			0,
			Math.min(
				location.x,
				screenSize.width - this.getSize().width
			)
		);
		location.y = Math.max(
			0,
			Math.min(
				location.y,
				screenSize.height - this.getSize().height
			)
		);
		this.setLocation(location.x, location.y);
	}

	
	/**
	 * <p>
	 * OK ボタンを押した時 
	 * </p>
	 */
	private void processOk() {
		
		// 入力チェック
		if (!this.checkValid()) {
			
			// Invalid input keeps the dialog open and leaves isOK as it was.
			return;
		}
		
		// ini ファイルを更新
		this.updateIni(false, null);
		
		this.isOK = true;
		
		// dispose releases the modal wait in the caller.
		this.dispose();
		
	}
	
	
	/**
	 * <p>
	 * キャンセルボタンを押した時
	 * </p>
	 */
	private void processCancel() {

		this.isOK = false;
		
		this.dispose();
	}
	
	
	/**
	 * <p>
	 * 設定を保存ボタンを押した時
	 * </p>
	 */
	private void processInitSave() {
		
		
		// A null result means no file was chosen, and then nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		
		if (file != null) {
			
			// ini ファイルを新たに設定ファイル名にて書込み
			this.updateIni(false, file);
		}
		
	}
	
	
	/**
	 * <p>
	 * 設定を開くボタンを押した時
	 * </p>
	 */
	private void processInitOpen() {

		// 設定ファイルを開く
		File file = DialogInit.getFileOpen(this.menuName, this);

		if (file != null) {
			
			// 新たに GUIコンポーネントに読み込み
			this.updateIni(true, file);
		}
		
		
	}
	
	
}
