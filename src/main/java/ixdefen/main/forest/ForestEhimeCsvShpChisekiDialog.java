/*
 * Modal dialog that collects an input folder, an output folder and a definition CSV path, each
 * typed or picked with its own chooser button. Values are saved through DialogInit under menuName
 * and classNameAction: read in the constructor, written on OK or to a user-chosen file, read back
 * from a chosen file. The caller calls initialize, shows the dialog, checks isOK and then reads
 * the three getters. OK is accepted only when checkValid passes all three fields, and closes the
 * dialog. ForestEhimeCsvShpShouhanDialog extends it without changes, so both share this layout and
 * settings key.
 */
package ixdefen.main.forest;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * 愛媛県地籍CSV-SHP の ダイアログ
 */
class ForestEhimeCsvShpChisekiDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * Parent used for the file choosers opened by the three browse buttons.
	 */
	private JFrame frame;

	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final JTextField jTextFieldFolderInput = new JTextField();
	private final JButton jButtonFolderInput = new JButton("選択...");
	private final JPanel jPanelFolderInput = new JPanel();
	private final JTextField jTextFieldFolderOutput = new JTextField();
	private final JButton jButtonFolderOutput = new JButton("選択...");
	private final JPanel jPanelFolderOutput = new JPanel();
	private final JTextField jTextFieldDefCsv = new JTextField();
	private final JButton jButtonDefCsv = new JButton("選択...");
	private final JPanel jPanelDefCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 * @param frame 親のframe (ファイル選択の親)
	 */
	ForestEhimeCsvShpChisekiDialog(String menuName, AppMediator appMediator, JFrame frame) {
		setTitle(menuName);
		this.menuName = menuName;
		// Fixed key for saved settings; subclasses inherit it, so they read and write the same
		// stored values.
		this.classNameAction = "ForestEhimeCsvShpChisekiAction";
		this.appMediator = appMediator;
		this.frame = frame;
		// A failure while building the components is only printed, and construction continues.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Reads saved settings so the three fields start filled with the last values used.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal so that show() blocks the caller until a button disposes the dialog.
		setModal(true);
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("ForestEhimeCsvShpChisekiDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFolderInput.setLayout(new BorderLayout(0, 0));
		jPanelFolderInput.add(new JLabel("入力フォルダ "), BorderLayout.WEST);
		jPanelFolderInput.add(jTextFieldFolderInput, BorderLayout.CENTER);
		jPanelFolderInput.add(jButtonFolderInput, BorderLayout.EAST);
		jButtonFolderInput.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The input-folder text field is handed to the chooser along with the frame as
				// parent.
				DialogOpen.selectOpenAny(false, jTextFieldFolderInput, frame);
			}
		});
		jPanelFolderOutput.setLayout(new BorderLayout(0, 0));
		jPanelFolderOutput.add(new JLabel("出力フォルダ "), BorderLayout.WEST);
		jPanelFolderOutput.add(jTextFieldFolderOutput, BorderLayout.CENTER);
		jPanelFolderOutput.add(jButtonFolderOutput, BorderLayout.EAST);
		jButtonFolderOutput.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output folder is picked through a save-style chooser, unlike the input
				// folder.
				DialogSave.selectSaveAny(false, jTextFieldFolderOutput, frame);
			}
		});
		jPanelDefCsv.setLayout(new BorderLayout(0, 0));
		jPanelDefCsv.add(new JLabel("定義CSV "), BorderLayout.WEST);
		jPanelDefCsv.add(jTextFieldDefCsv, BorderLayout.CENTER);
		jPanelDefCsv.add(jButtonDefCsv, BorderLayout.EAST);
		jButtonDefCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The definition CSV has its own CSV chooser and is kept apart from the folder
				// choosers.
				DialogOpen.selectOpenCsv(true, jTextFieldDefCsv, 0, frame);
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows, one for each path panel in the order they are added.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelFolderInput);
		jPanelSection0.add(jPanelFolderOutput);
		jPanelSection0.add(jPanelDefCsv);
		jPanelCenter.add(jPanelSection0);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each text field is stored under its own field name; read and write must use the same
		// keys.
		dialogInit.updateIni(jTextFieldFolderInput, "jTextFieldFolderInput", isRead);
		dialogInit.updateIni(jTextFieldFolderOutput, "jTextFieldFolderOutput", isRead);
		dialogInit.updateIni(jTextFieldDefCsv, "jTextFieldDefCsv", isRead);
		// Writing happens only after all three fields have been copied into dialogInit.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
		// Only the flag is reset; the fields keep their last values, so a reopened dialog shows
		// the previous paths.
		isOK = false;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 入力フォルダ
	 * @return String
	 */
	String getFolderInput() {
		// Returns the text as typed; nothing here trims it or checks that the folder exists.
		return jTextFieldFolderInput.getText();
	}

	/**
	 * 出力フォルダ
	 * @return String
	 */
	String getFolderOutput() {
		return jTextFieldFolderOutput.getText();
	}

	/**
	 * 定義CSV
	 * @return String
	 */
	String getDefCsv() {
		return jTextFieldDefCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Fields are checked in screen order and the first failure stops the check, so only one
		// warning appears at a time.
		if (!SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldFolderInput)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "出力フォルダ", jTextFieldFolderOutput)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "定義CSV", jTextFieldDefCsv)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres on the parent, then clamps so the dialog stays on the screen and never gets a
		// negative position.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		// Settings are saved before closing so the next showing starts with these values.
		updateIni(false, null);
		isOK = true;
		// Disposing ends the modal show() in the waiting caller.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was cancelled, and nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a chosen file overwrites all three fields with its stored values.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
