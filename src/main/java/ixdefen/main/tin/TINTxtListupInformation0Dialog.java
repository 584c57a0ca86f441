/*
 * Modal Swing dialog that collects an input folder and an output CSV path for the TIN listing
 * action, and stores these values as named settings through DialogInit. The action keeps one
 * instance and calls initialize before each showing. After setVisible returns, it checks isOK and
 * reads the paths with getOpenTxt and getSaveCsv0. OK validates the folder, saves the settings to
 * the default store, and closes. The two settings buttons write the same values to, or read them
 * from, a file the user picks. Both checkboxes are fixed as selected and disabled, because the
 * action always computes both counts.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * Package-private because only the action in this package builds it; its state persists between
 * showings because the action reuses it.
 */
class TINTxtListupInformation0Dialog extends JDialog {
	TINTxtListupInformation0Dialog(
			String menuNameVal, String classNameActionVal,
			File batchFile, AppMediator appMediatorVal)
	{
		setTitle(menuNameVal + " --- 「バッチ処理(複数メニュー指定)」対応");
		menuName = menuNameVal;
		classNameAction = classNameActionVal;
		appMediator = appMediatorVal;
		try {
			// Builds the components first; updateIni writes into these components, so it must come
			// after.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With a null batchFile, the default settings for this menu and class name are loaded
		// instead.
		updateIni(true, batchFile);	//バッチ処理の場合、batchFileがnot null
	}
	/**
	 * メニュー名。
	 */
	private String menuName;
	/**
	 * アプリ。
	 */
	private AppMediator appMediator;

	/**
	 * シリアルバージョンUID。<br>
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * OKが押されたらtrue, キャンセルで閉じたらfalse。
	 */
	private boolean isOK;
	/**
	 * iniファイルから設定を読み込むためにクラス名を保有する。
	 */
	private String classNameAction;

	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonOpenTxt = new JButton();
	private final JPanel jPanelOpenTxt = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final BorderLayout bl_jPanelOpenTxt = new BorderLayout();
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveCsv0 = new JPanel();
	private final JTextField jTextFieldSaveCsv0 = new JTextField();
	private final JButton jButtonSaveCsv0 = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JCheckBox jCheckBoxListupVerticalCount = new JCheckBox("垂直な三角形の数をカウントする");
	private final JPanel jPanelListupVerticalCount = new JPanel();
	private final JPanel jPanelListupVertical8999 = new JPanel();
	private final JCheckBox jCheckBoxListupVertical8999 = new JCheckBox("傾斜が89.99度以上の三角形をカウント");

	private void jbInit() throws Exception {
		// The grid has six rows and columns decided by the count. Its six children are added in
		// this order: folder panel, spacer, vertical-count box, 89.99 box, spacer, CSV panel.
		jPanelCenter.setLayout(new GridLayout(6, 0, 0, 0));
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Modal so that the action's setVisible call waits for OK or Cancel.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jTextFieldOpenTxt.setHorizontalAlignment(JTextField.LEFT);
		jButtonOpenTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 2, appMediator.getLandFrame());
			}
		});
		jButtonOpenTxt.setText("選択...");
		jPanelCenter.add(jPanelOpenTxt);
		jPanelOpenTxt.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "DMファイル（.dmと.kih）（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenTxt.setLayout(bl_jPanelOpenTxt);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp(
						"TINTxtListupInformation0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.add(jLabelSpace0);
		jPanelSaveCsv0.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "情報の一覧のCSVファイル（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveCsv0.setLayout(new BorderLayout());
		jTextFieldSaveCsv0.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveCsv0.add(jTextFieldSaveCsv0, BorderLayout.CENTER);
		jButtonSaveCsv0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv0,
									0, appMediator.getLandFrame());
			}
		});
		jPanelCenter.add(jPanelListupVerticalCount);
		jPanelListupVerticalCount.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxListupVerticalCount.setSelected(true);
		jCheckBoxListupVerticalCount.setEnabled(false);
		// GridLayout ignores the constraint string, so this call adds the box like a plain add.
		jPanelListupVerticalCount.add(jCheckBoxListupVerticalCount, "name_112020459442700");
		jPanelCenter.add(jPanelListupVertical8999);
		jPanelListupVertical8999.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxListupVertical8999.setSelected(true);
		jCheckBoxListupVertical8999.setEnabled(false);
		jPanelListupVertical8999.add(jCheckBoxListupVertical8999);
		jPanelCenter.add(jLabelSpace1);
		jButtonSaveCsv0.setText("選択...");
		jPanelSaveCsv0.add(jButtonSaveCsv0, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveCsv0);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルを更新する。
	 * @param isRead 読み込むなら、true, 書き込むなら、false
	 * @param batchFile 指定されたならば、これを優先する。Not null（バッチ処理）, null(画面表示)
	 */
	void updateIni(boolean isRead, File batchFile) {
		// A new DialogInit is made on each call. When reading, the source file is loaded before
		// the component calls below copy values into the fields. When writing, the fields are
		// copied first and the file is saved afterward.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (batchFile == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(batchFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same key strings serve both reading and writing, so renaming a key orphans values
		// saved earlier. Only these three controls are stored; the 89.99 checkbox is not.
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		dialogInit.updateIni(jCheckBoxListupVerticalCount, "jCheckBoxListupVerticalCount", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv0, "jTextFieldSaveCsv0", isRead);
		if (isRead == false) {
			if (batchFile == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(batchFile.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	private void updateEnabled() {
	}

	/**
	 * 初期化する。
	 */
	void initialize() {
		// Clears the result of an earlier OK, so that a window closed any other way reads as not
		// OK.
		isOK = false;
	}
	/**
	 * OKが押されたらtrue, キャンセルで閉じたらfalseを返す。
	 * @return OKが押されたら、true, それ以外は、false
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 入力フォルダを取得する。
	 * @return 入力フォルダ
	 */
	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}
	/**
	 * 情報の一覧のCSVを取得する。
	 * @return 情報の一覧のCSV
	 */
	String getSaveCsv0() {
		return jTextFieldSaveCsv0.getText();
	}
	private boolean checkValid() {
		//入力フォルダ
		if (SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenTxt) == false) {
			return false;
		}
		return true;
	}

	/**
	 * ダイアログを親フレームの中央に設定する。
	 * @param parentFrame 親フレーム
	 */
	void setLocationToCenter(JFrame parentFrame) {
		// Uses the current size, so the dialog must already be packed.
		Dimension dialogDimension = this.getSize();
		Dimension parentDimension = parentFrame.getSize();
		Dimension screenDimension = this.getToolkit().getScreenSize();
		Point location = parentFrame.getLocation();
		// Example: parent at (100, 50) sized 800x600 with a dialog of 400x300 gives (100+200,
		// 50+150) = (300, 200).
		location.translate((parentDimension.width - dialogDimension.width) / 2,
							(parentDimension.height - dialogDimension.height) / 2);
		// Keeps the dialog on screen; if the dialog is wider than the screen, the upper bound goes
		// negative and max sets x to 0.
		location.x = Math.max(0, Math.min(location.x, screenDimension.width - getSize().width));
		location.y = Math.max(0, Math.min(location.y, screenDimension.height - getSize().height));
		this.setLocation(location.x, location.y);
	}

	private void processButtonOK() {
		if (checkValid() == false) {
			return;
		}
		// Saves to the default store, so the next opening and a later run start with these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}
	private void processButtonInitSave() {
		File saveFile = DialogInit.getFileSave(
							menuName, TINTxtListupInformation0Dialog.this);
		// A null result, such as when no file was chosen, leaves everything unchanged.
		if (saveFile != null) {
			updateIni(false, saveFile);
		}
	}
	private void processButtonInitOpen() {
		File openFile = DialogInit.getFileOpen(
							menuName, TINTxtListupInformation0Dialog.this);
		if (openFile != null) {
			// Reading replaces the current field values with those from the chosen file.
			updateIni(true, openFile);
		}
	}
}
