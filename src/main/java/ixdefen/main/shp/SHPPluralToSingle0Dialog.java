/*
 * Modal Swing dialog that collects an input shapefile folder, an optional field name for adding
 * the file name, a Shift_JIS or UTF-8 character code choice and an output shapefile path. The
 * constructor builds the controls in jbInit and then loads the last saved values through
 * updateIni, which reads or writes every control through one DialogInit. OK validates both paths,
 * saves the current values, sets isOK and disposes. A caller is expected to call initialize, show
 * the dialog, then check isOK and read the getters.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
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
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/** シェープファイルの一覧を単一シェープファイルにするダイアログ */
class SHPPluralToSingle0Dialog extends JDialog {

	/** UID */
	private static final long serialVersionUID = 1L;

	/** アプリメディエータ */
	private AppMediator appMediator;

	/** OKされたか */
	private boolean isOK;
	/** jTextFieldコントロール */
	private final JTextField jTextFieldOpenShp = new JTextField();
	/** jPanelコントロール */
	private final JPanel jPanelSouth = new JPanel();
	/** jButtonコントロール */
	private final JButton jButtonOk = new JButton();
	/** jButtonコントロール */
	private final JButton jButtonCancel = new JButton();
	/** jPanelコントロール */
	private final JPanel jPanelCenter = new JPanel();
	/** borderLayoutコントロール */
	private final BorderLayout borderLayout1 = new BorderLayout();
	/** jButtonコントロール */
	private final JButton jButtonInitSave = new JButton();
	/** jButtonコントロール */
	private final JButton jButtonInitOpen = new JButton();
	/** jPanelコントロール */
	private final JPanel jPanelOpenShp = new JPanel();
	/** borderLayoutコントロール */
	private final BorderLayout borderLayout10 = new BorderLayout();
	/** jButtonコントロール */
	private final JButton jButtonOpenShp = new JButton();
	/** jTextFieldコントロール */
	private final JTextField jTextFieldSaveShp = new JTextField();
	/** jButtonコントロール */
	private final JButton jButtonHelp = new JButton("ヘルプ");
	/** jLabelコントロール */
	private final JLabel jLabelSpace0 = new JLabel("");
	/** jPanelコントロール */
	private final JPanel jPanelAddFileName = new JPanel();
	/** jCheckBoxコントロール */
	private final JCheckBox jCheckBoxAddFileName = new JCheckBox("");
	/** jTextFieldコントロール */
	private final JTextField jTextFieldAddFileName = new JTextField();
	/** jPanelコントロール */
	private final JPanel jPanelCpgFile = new JPanel();
	/** Shift_JIS　ラジオボタン */
	private final JRadioButton jRadioButtonCharacterCode_Shift_JIS = new JRadioButton("ShiftJIS");
	/** UTF-8　ラジオボタン */
	private final JRadioButton jRadioButtonCharacterCode_UTF_8 = new JRadioButton("UTF-8");
	/** 文字コードボタングループ */
	private final ButtonGroup buttonGroupCharacterCode = new ButtonGroup();

	/**
	 * シェープファイルの一覧を単一シェープファイルにするダイアログ
	 * @param title タイトル
	 * @param appMediator アプリメディエータ
	 */
	SHPPluralToSingle0Dialog(String title, AppMediator appMediator) {
		// The dialog gets no owner here; modality is set later in jbInit rather than through the
		// constructor.
		super();
		setTitle(title);
		this.appMediator = appMediator;
		// If jbInit throws, the trace is printed and construction goes on, so updateIni still runs
		// on whatever controls were set up.
		try {
			// コントロール初期化
			jbInit();

		} catch (Exception e) {
			e.printStackTrace();

		}
		// 設定ファイル読み込み
		updateIni(true, null);
	}

	/**
	 * コントロール初期化
	 * @throws Exception 例外 
	 */
	private void jbInit() throws Exception {
		// 初期値
		this.jTextFieldAddFileName.setText("filename");
		this.jTextFieldAddFileName.setHorizontalAlignment(SwingConstants.LEFT);
		this.jTextFieldAddFileName.setColumns(10);
		this.getContentPane().setLayout(this.borderLayout1);
		this.jButtonOk.setText("OK");
		// Each button's listener delegates to a private process method, keeping the handling logic
		// out of the anonymous classes.
		this.jButtonOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SHPPluralToSingle0Dialog.this.processButtonOk();
			}
		});
		this.jButtonCancel.setText("キャンセル");
		this.jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SHPPluralToSingle0Dialog.this.processButtonCancel();
			}
		});
		// Closing with the window frame only disposes; isOK is left as it was, so it reads false
		// only if initialize ran or OK was never pressed.
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Because the dialog is modal, showing it blocks the caller until dispose, after which
		// isOK and the getters can be read.
		this.setModal(true);
		this.jButtonInitSave.setText("設定を保存");
		this.jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SHPPluralToSingle0Dialog.this.processButtonInitSave();
			}
		});
		this.jButtonInitOpen.setText("設定を開く");
		this.jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SHPPluralToSingle0Dialog.this.processButtonInitOpen();
			}
		});
		this.jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);
		this.jPanelOpenShp.setBorder(new TitledBorder(null, "シェープファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		this.jPanelOpenShp.setLayout(this.borderLayout10);
		this.jButtonOpenShp.setText("選択...");
		this.jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The shared chooser helper receives the input text field and the application's
				// main frame; the boolean and 0 arguments are passed as they stand.
				DialogOpen.selectOpenShp(false, SHPPluralToSingle0Dialog.this.jTextFieldOpenShp, 0, SHPPluralToSingle0Dialog.this.appMediator.getLandFrame());
			}
		});
		// Five rows match the five components added below: input panel, spacer label, file-name
		// panel, character-code panel and output panel; adding a row means changing this count.
		this.jPanelCenter.setLayout(new GridLayout(5, 1, 0, 0));
		this.jPanelCenter.add(this.jPanelOpenShp);
		this.jPanelOpenShp.add(this.jTextFieldOpenShp, java.awt.BorderLayout.CENTER);
		this.jPanelOpenShp.add(this.jButtonOpenShp, java.awt.BorderLayout.EAST);
		this.jPanelCenter.add(this.jLabelSpace0);
		this.jPanelAddFileName.setBorder(new TitledBorder(null, "ファイル名のフィールドを追加", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		this.jPanelCenter.add(this.jPanelAddFileName);
		this.jPanelAddFileName.setLayout(new BorderLayout(0, 0));
		// Toggling the checkbox enables or disables the field-name text box through updateEnabled.
		this.jCheckBoxAddFileName.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SHPPluralToSingle0Dialog.this.updateEnabled();
			}
		});
		this.jPanelAddFileName.add(this.jCheckBoxAddFileName, BorderLayout.WEST);
		this.jPanelAddFileName.add(this.jTextFieldAddFileName, BorderLayout.CENTER);
		// 文字コード
		this.jPanelCpgFile.setBorder(new TitledBorder(null, "文字コード", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		this.jPanelCenter.add(this.jPanelCpgFile);
		// Zero rows with two columns lets the grid grow as needed and puts the two radio buttons
		// side by side.
		this.jPanelCpgFile.setLayout(new GridLayout(0, 2, 0, 0));
		this.buttonGroupCharacterCode.add(this.jRadioButtonCharacterCode_Shift_JIS);
		// Shift_JIS is the default before settings load; a saved value read in updateIni can
		// replace it.
		this.jRadioButtonCharacterCode_Shift_JIS.setSelected(true);
		this.jPanelCpgFile.add(this.jRadioButtonCharacterCode_Shift_JIS);
		this.buttonGroupCharacterCode.add(this.jRadioButtonCharacterCode_UTF_8);
		this.jPanelCpgFile.add(this.jRadioButtonCharacterCode_UTF_8);
		// シェープファイル
		JPanel jPanelSaveShp = new JPanel();
		jPanelSaveShp.setBorder(new TitledBorder(null, "シェープファイル（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		this.jPanelCenter.add(jPanelSaveShp);
		jPanelSaveShp.setLayout(new BorderLayout());
		this.jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveShp.add(this.jTextFieldSaveShp, BorderLayout.CENTER);
		// The output chooser button is local, since nothing else needs to reach it after setup.
		JButton jButtonSaveShp = new JButton();
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, SHPPluralToSingle0Dialog.this.jTextFieldSaveShp, 0, SHPPluralToSingle0Dialog.this.appMediator.getLandFrame());
			}
		});
		jButtonSaveShp.setText("選択...");
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		this.jPanelSouth.add(this.jButtonOk, null);
		this.jPanelSouth.add(this.jButtonCancel, null);
		this.jPanelSouth.add(this.jButtonInitSave, null);
		this.jPanelSouth.add(this.jButtonInitOpen, null);
		this.getContentPane().add(this.jPanelSouth, java.awt.BorderLayout.SOUTH);
		// ヘルプ
		this.jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help key is a fixed string, so renaming the class does not change which help
				// page opens.
				DialogHelp.processHelp("SHPPluralToSingle0Dialog");
			}
		});
		this.jPanelSouth.add(this.jButtonHelp);
		this.getContentPane().add(this.jPanelCenter, java.awt.BorderLayout.CENTER);
	}

	/**
	 * 設定ファイル更新
	 * @param read true:読み込み、false:保存
	 * @param file 設定ファイル。nullの場合既定の設定ファイル
	 */
	private void updateIni(boolean read, File file) {
		// The DialogInit is built from the current window title for both reading and writing.
		DialogInit dialogInit = new DialogInit(getTitle());
		if (read) {
			// 読み込み
			if (file == null) {
				// With no file given, the default settings file is read; a chosen file is read by
				// absolute path together with the application's report object.
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), this.appMediator.getLandReport());
			}
		}
		// Each control is paired with a key equal to its field name, and the same list serves both
		// directions, so a new control must be added here once to be both loaded and saved.
		dialogInit.updateIni(this.jTextFieldOpenShp, "jTextFieldOpenShp", read);
		dialogInit.updateIni(this.jCheckBoxAddFileName, "jCheckBoxAddFileName", read);
		dialogInit.updateIni(this.jTextFieldAddFileName, "jTextFieldAddFileName", read);
		dialogInit.updateIni(this.jRadioButtonCharacterCode_Shift_JIS, "jRadioButtonCharacterCode_Shift_JIS", read);
		dialogInit.updateIni(this.jRadioButtonCharacterCode_UTF_8, "jRadioButtonCharacterCode_UTF_8", read);
		dialogInit.updateIni(this.jTextFieldSaveShp, "jTextFieldSaveShp", read);
		if (!read) {
			// 保存
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), this.appMediator.getLandReport());
			}
		} else {
			// After values are loaded, the enable state is recomputed so the field-name text box
			// matches the loaded checkbox value.
			updateEnabled();
		}
	}

	/** コントロールの有効無効設定 */
	private void updateEnabled() {
		boolean enabled = this.jCheckBoxAddFileName.isSelected();
		this.jTextFieldAddFileName.setEnabled(enabled);
	}

	/** 初期化 */
	void initialize() {
		// Call before each showing so an earlier OK is not reported after the dialog is later
		// closed with the window frame.
		this.isOK = false;
	}

	/**
	 * 入力チェック
	 * @return true:OK
	 */
	private boolean checkValid() {
		// 入力チェック
		if (!SwingUtil.checkString(getTitle(), "シェープファイルの入力フォルダ", this.jTextFieldOpenShp)) {
			// Checks stop at the first failure, so the output path is checked only when the input
			// folder passed.
			return false;
		}
		if (!SwingUtil.checkString(getTitle(), "シェープファイルの出力ファイル", this.jTextFieldSaveShp)) {
			return false;
		}
		return true;
	}

	/**
	 * OKされたか
	 * @return true:OK、false:キャンセル
	 */
	boolean isOK() {
		return this.isOK;
	}

	/**
	 * シェープファイルの入力フォルダ
	 * @return　シェープファイルの入力フォルダ
	 */
	String getOpenShp() {
		return this.jTextFieldOpenShp.getText();
	}

	/** 
	 * ファイル名を追加するか
	 * @return true:ファイル名を追加する
	 */
	boolean isAddFileName() {
		return this.jCheckBoxAddFileName.isSelected();
	}

	/** 
	 * ファイル名のフィールド名
	 *  @return ファイル名のフィールド名。追加しない場合null
	 */
	String getAddFileName() {
		// Null means no field is to be added: for example, checked with "filename" returns
		// "filename", while checked with an empty box or unchecked returns null, so isAddFileName
		// can be true while this returns null.
		if (this.jCheckBoxAddFileName.isSelected()) {
			String text = this.jTextFieldAddFileName.getText();
			if (text != null && text.length() > 0) {
				return text;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/** 
	 * Shift_JISか
	 *  @return true:Shift_JIS、false:UTF-8
	 */
	boolean isCharacterCode_Shift_JIS() {
		// Reads only the Shift_JIS button; the UTF-8 state is read separately by
		// isCharacterCode_UTF_8.
		return this.jRadioButtonCharacterCode_Shift_JIS.isSelected();
	}

	/** 
	 * UTF-8か
	 *  @return true:UTF-8、false:Shift_JIS
	 */
	boolean isCharacterCode_UTF_8() {
		return this.jRadioButtonCharacterCode_UTF_8.isSelected();
	}

	/**
	 * シェープファイルの出力ファイル
	 * @return シェープファイルの出力ファイル
	 */
	String getSaveShp() {
		return this.jTextFieldSaveShp.getText();
	}

	/**
	 * 画面中央設定
	 * @param owner 親フレーム
	 */
	void setLocationToCenter(JFrame owner) {
		// The dialog should already be sized, since its current size drives the centring.
		Dimension thisSize = this.getSize();
		Dimension ownerSize = owner.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		// getLocation returns a new Point, so translating it does not move the owner.
		Point p = owner.getLocation();
		// Example: owner at (100,50) sized 800x600 with a 400x300 dialog gives (100+200, 50+150) =
		// (300,200).
		p.translate((ownerSize.width - thisSize.width) / 2, (ownerSize.height - thisSize.height) / 2);
		// Clamping keeps the dialog on screen: with a 1920-wide screen and 400-wide dialog, an x
		// of 1900 becomes 1520, and a negative x becomes 0.
		p.x = Math.max(0, Math.min(p.x, screenSize.width - this.getSize().width));
		p.y = Math.max(0, Math.min(p.y, screenSize.height - this.getSize().height));
		this.setLocation(p.x, p.y);
	}

	/**
	 * OKボタン処理
	 */
	private void processButtonOk() {
		// 入力チェック
		if (!checkValid()) {
			return;
		}
		// 設定ファイル保存
		updateIni(false, null);
		// isOK becomes true only after validation passed and the current values were saved as
		// defaults.
		this.isOK = true;
		// Disposing ends the modal wait and returns control to the code that showed the dialog.
		dispose();
	}

	/**
	 * キャンセルボタン処理
	 */
	private void processButtonCancel() {
		// Cancel leaves the saved settings untouched; only OK and the save button write them.
		this.isOK = false;
		dispose();
	}

	/** 設定保存ボタン処理 */
	private void processButtonInitSave() {
		// A null result from the file prompt skips saving entirely.
		File file = DialogInit.getFileSave(getTitle(), this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/** 設定を開くボタン処理 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(getTitle(), this);
		if (file != null) {
			// Loading from a chosen file replaces the control values and refreshes the enable
			// state, just as at construction.
			updateIni(true, file);
		}
	}
}
