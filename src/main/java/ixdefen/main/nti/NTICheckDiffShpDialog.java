/*
 * Collects two SHP folder paths, one before conversion and one after, plus two check boxes
 * choosing which direction of shape matching to run: whether each before-conversion shape appears
 * after conversion, and the reverse. The constructor builds the controls with both checks
 * selected, loads the last saved settings over those defaults, and then packs. The dialog is
 * modal: OK closes only when SwingUtil.checkString accepts both folder fields, saving all four
 * values as the new defaults and setting the flag that isOK reports; Cancel closes without saving.
 * The caller reads the folders and the two direction flags after the dialog closes, and can clear
 * the flag with initialize before reuse.
 */
package ixdefen.main.nti;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import ixdefen.swing.SwingUtil;

/**
 * 変換前と変換後のSHPの比較 の ダイアログ
 */
class NTICheckDiffShpDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the title, as the DialogInit settings key and as the caption of warnings and
	 * settings file choosers.
	 */
	private String menuName;
	/**
	 * Supplies the chooser parent frame and the report used when settings come from or go to a
	 * chosen file.
	 */
	private AppMediator appMediator;

	/**
	 * Set true only by an OK that passes validation; Cancel and initialize set it false.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final JTextField jTextFieldInputFolderOrg = new JTextField();
	private final JButton jButtonInputFolderOrg = new JButton("選択...");
	private final JPanel jPanelInputFolderOrg = new JPanel();
	private final JTextField jTextFieldInputFolderDst = new JTextField();
	private final JButton jButtonInputFolderDst = new JButton("選択...");
	private final JPanel jPanelInputFolderDst = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Backs isDiffOrgDst and is checked in the before-to-after direction.
	 */
	private final JCheckBox jCheckBoxDiffOrgDst = new JCheckBox("変換前と同じシェープが変換後にあるか");
	/**
	 * Backs isDiffDstOrg and is checked in the after-to-before direction.
	 */
	private final JCheckBox jCheckBoxDiffDstOrg = new JCheckBox("変換後と同じシェープが変換前にあるか");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	NTICheckDiffShpDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// If building the controls throws, the trace is printed and construction still goes on to
		// the settings load.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so saved values replace the defaults there, including the two selected
		// check boxes; pack follows so the size fits the loaded content.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// The dialog is modal, so the caller is blocked until dispose and then reads isOK and the
		// getters.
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
				DialogHelp.processHelp("NTICheckDiffShpDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelInputFolderOrg.setLayout(new BorderLayout(0, 0));
		jPanelInputFolderOrg.add(new JLabel("変換前のSHPのフォルダ "), BorderLayout.WEST);
		jPanelInputFolderOrg.add(jTextFieldInputFolderOrg, BorderLayout.CENTER);
		jPanelInputFolderOrg.add(jButtonInputFolderOrg, BorderLayout.EAST);
		jButtonInputFolderOrg.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Writes the chosen location into the before-conversion field; false and 0 are
				// passed through to DialogOpen.selectOpenShp unchanged.
				DialogOpen.selectOpenShp(false, jTextFieldInputFolderOrg, 0, appMediator.getLandFrame());
			}
		});
		jPanelInputFolderDst.setLayout(new BorderLayout(0, 0));
		jPanelInputFolderDst.add(new JLabel("変換後のSHPのフォルダ "), BorderLayout.WEST);
		jPanelInputFolderDst.add(jTextFieldInputFolderDst, BorderLayout.CENTER);
		jPanelInputFolderDst.add(jButtonInputFolderDst, BorderLayout.EAST);
		jButtonInputFolderDst.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(false, jTextFieldInputFolderDst, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows for the two folder fields.
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelInputFolderOrg);
		jPanelSection0.add(jPanelInputFolderDst);
		jPanelCenter.add(jPanelSection0);
		// Both directions start selected until stored settings say otherwise.
		jCheckBoxDiffOrgDst.setSelected(true);
		jCheckBoxDiffDstOrg.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "比較", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows, one per direction check box.
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jCheckBoxDiffOrgDst);
		jPanelSection1.add(jCheckBoxDiffDstOrg);
		jPanelCenter.add(jPanelSection1);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// When reading, storage is loaded before the controls are set; when writing, the controls
		// are collected before storage is saved. A null file means the default store used at
		// construction and on OK, and a non-null file comes from the settings buttons.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys match the field names, so renaming one loses the value saved under the old name.
		dialogInit.updateIni(jTextFieldInputFolderOrg, "jTextFieldInputFolderOrg", isRead);
		dialogInit.updateIni(jTextFieldInputFolderDst, "jTextFieldInputFolderDst", isRead);
		dialogInit.updateIni(jCheckBoxDiffOrgDst, "jCheckBoxDiffOrgDst", isRead);
		dialogInit.updateIni(jCheckBoxDiffDstOrg, "jCheckBoxDiffDstOrg", isRead);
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
		// Clears only the result flag, which dispose leaves as it was, so a reused dialog keeps
		// its last result until this runs.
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
	 * 変換前のSHPのフォルダ
	 * @return String
	 */
	String getInputFolderOrg() {
		return jTextFieldInputFolderOrg.getText();
	}

	/**
	 * 変換後のSHPのフォルダ
	 * @return String
	 */
	String getInputFolderDst() {
		return jTextFieldInputFolderDst.getText();
	}

	/**
	 * 変換前と同じシェープが変換後にあるか の場合true
	 * @return boolean
	 */
	boolean isDiffOrgDst() {
		// Both flags can be true or both false. Validation does not require either one to be
		// selected.
		return jCheckBoxDiffOrgDst.isSelected();
	}

	/**
	 * 変換後と同じシェープが変換前にあるか の場合true
	 * @return boolean
	 */
	boolean isDiffDstOrg() {
		return jCheckBoxDiffDstOrg.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Both folders are required, but the check boxes are not validated. The first field that
		// fails shows its warning and stops the check.
		if (!SwingUtil.checkString(menuName, "変換前のSHPのフォルダ", jTextFieldInputFolderOrg)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "変換後のSHPのフォルダ", jTextFieldInputFolderDst)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Centers on the parent. For example, a parent at (200, 100) sized 600x400 with a dialog
		// sized 300x200 gives (200+150, 100+100) = (350, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps into 0..screen size minus dialog size. On a 1080-high screen a 200-high dialog at
		// y=950 moves to 880.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input returns here, leaving the dialog open with nothing saved.
		if (!checkValid()) {
			return;
		}
		// The accepted values become the defaults loaded by the next constructor.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Closes without writing any settings.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// Writes to a file only when the chooser returns one.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Replaces all four control values with the chosen file's contents and leaves the dialog
		// open.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
