/*
 * Shows a modal dialog that collects a DM input folder, an input .dmi index file, two check
 * options and CSV and SYLK output paths, and hands them to the caller through package-private
 * getters. The no-argument constructor builds every component. The two-argument constructor chains
 * to it, stores the mediator, sets the title and modality, and then fills the components from the
 * settings saved under that title. A caller calls initialize, shows the dialog, then reads isOK
 * and the getters. OK validates, saves the settings, sets isOK and disposes. Cancel only clears
 * isOK and disposes. Settings can also be written to, or loaded from, a file the user picks.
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

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.file.dm.DMIFileFilter;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Chk;
import ixdefen.util.LastFolder;

/**
 * DMとインデックスファイルのチェック用ダイアログ
 *
 */
public class DMIndexFile1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * This is null while the no-argument constructor builds the components. The button listeners
	 * read it only when clicked, so it has to be set through the two-argument constructor before
	 * the dialog is shown.
	 */
	private AppMediator appMediator; // アプリメディエータ

	/**
	 * This is set true only by the OK button, after the check passes and the settings are saved.
	 * initialize and Cancel set it false, and closing the window leaves whatever initialize set.
	 */
	private boolean isOK;
	private final JTextField jTextFieldOpenKih;
	/**
	 * The chooser is created on the first DMI selection and then reused, so each later selection
	 * starts from the state the previous one left.
	 */
	private JFileChooser jFileChooserOpenDmi;
	private final JTextField jTextFieldOpenDmi;
	private final JCheckBox jCheckBoxCheckRealDataKind;
	private JCheckBox jCheckBoxListupToCheckedList;
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JTextField jTextFieldSaveSlk;

	/**
	 * コンストラクタ
	 *
	 * @param menuName メニュー名
	 */
	public DMIndexFile1Dialog(String menuName, AppMediator appMediator) {
		// this() has to run first: it builds and assigns every final component field, and
		// updateIni below then fills those fields from the saved settings.
		this();
		this.appMediator = appMediator;
		setTitle(menuName);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE); // ウインドウを閉じかたの指定(ここではウィンドウを破棄する)
		setModal(true); // モダルにする
		// The title must already be set here, because updateIni keys the default settings store by
		// getTitle().
		updateIni(true, null);

		Chk.wrt("DMIndexFile1Dialog::DMIndexFile1Dialog menuName=" + menuName);
	}

	/**
	 * 全コンポーネントを走査して<br/>
	 * コンポーネントを読み込み、保存する
	 *
	 * @param isRead 読み込む場合はTrue、書き込む場合はfalse
	 */
	private void updateIni(boolean isRead, File file) {
		// A null file means the default store for this dialog title. Otherwise the given file's
		// absolute path is used, with the mediator's land report for messages. When reading, the
		// file is loaded before any component is filled.
		DialogInit dialogInit = new DialogInit(getTitle());
		if (isRead) {
			if (file == null)
				dialogInit.readFile();
			else
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
		}

		// The same key strings are used for both reading and writing. Renaming a key loses any
		// value already saved under the old name.
		dialogInit.updateIni(jTextFieldOpenKih, "jTextFieldOpenKih", isRead); // 読み込み-保存
		dialogInit.updateIni(jTextFieldOpenDmi, "jTextFieldOpenDmi", isRead); // 読み込み-保存
		dialogInit.updateIni(jCheckBoxCheckRealDataKind, "jCheckBoxCheckRealDataKind", isRead); // 実データ区分のチェック
		dialogInit.updateIni(jCheckBoxListupToCheckedList, "jCheckBoxListupToCheckedList", isRead); // チェックリストにリストアップする
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead); // 読み込み-保存
		dialogInit.updateIni(jTextFieldSaveSlk, "jTextFieldSaveSlk", isRead); // 読み込み-保存

		// When writing, all components are copied into dialogInit first and the file is saved only
		// after that. A read ends with a refresh of the enabled states instead.
		if (!isRead) {
			if (file == null)
				dialogInit.saveFile();
			else
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
		} else {
			updateEnabled(); // 有効・無効の更新
		}
	}

	/**
	 * 有効・無効の更新
	 *
	 */
	private void updateEnabled() {

	}

	/**
	 * 初期化
	 *
	 */
	void initialize() {
		// This is called before each showing, so an OK from an earlier showing does not carry over
		// into the next result.
		isOK = false;
	}

	/**
	 * チェック
	 *
	 * @return true エラー無し、false エラーあり
	 */
	private boolean checkValid() {
		String titleName = getTitle();
		// The DM input folder field is checked by SwingUtil.checkString, using the dialog title
		// and a field label. If it fails, false is returned and processButtonOk leaves the dialog
		// open.
		if (!SwingUtil.checkString(titleName, "DMファイル入力フォルダ", jTextFieldOpenKih))
			return false;
		return true;
	}

	/**
	 *
	 * @return OKボタンで閉じた場合はtrue
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * @return the textFieldOpenKih
	 */
	String getOpenKih() {
		return jTextFieldOpenKih.getText();
	}

	/**
	 * @return the openDmi
	 */
	String getOpenDmi() {
		return jTextFieldOpenDmi.getText();
	}

	/**
	 * 実データ区分をチェックする
	 *
	 * @return 実データ区分をチェックする場合はtrue、しないときはfalse
	 */
	boolean isCheckRealDataKind() {
		return jCheckBoxCheckRealDataKind.isSelected();
	}

	/**
	 * チェックリストにリストアップする
	 *
	 * @return チェックリストにリストアップする場合はtrue、しないときはfalse
	 */
	boolean isListupToCheckedList() {
		return jCheckBoxListupToCheckedList.isSelected();
	}

	/**
	 * @return the csv
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * @return the slk
	 */
	String getSaveSlk() {
		return jTextFieldSaveSlk.getText();
	}

	/**
	 * ダイアログを親フレームの中心に置く<br/>
	 * 画面からはみ出さないように位置を制限する
	 * @param frame 中心にするフレーム
	 */
	void setLocationToCenter(JFrame frame) {
		// The dialog size should already be fixed, for example by pack, because it is used to
		// compute the centering offset.
		Dimension dialogSize = this.getSize(); // 本プログラムの場所と大きさ
		Dimension frameSize = frame.getSize(); // 親プログラムの場所と大きさ
		Dimension screenSize = this.getToolkit().getScreenSize(); // ディスプレイ上の表示エリアの大きさ

		Point framePos = frame.getLocation(); // 親フレームの場所
		// Example: a frame at (100,100) of size 800x600 and a dialog of 400x300 give an offset of
		// (200,150), so the dialog goes to (300,250).
		framePos.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		// Each coordinate is clamped to the range 0 to screen size minus dialog size. On a
		// 1024-wide screen, a 400-wide dialog at x=900 moves to 624, and a negative x becomes 0.
		framePos.x = Math.max(0, Math.min(framePos.x, screenSize.width - this.getSize().width));
		framePos.y = Math.max(0, Math.min(framePos.y, screenSize.height - this.getSize().height));
		setLocation(framePos.x, framePos.y); // 設定する
	}

	/**
	 * DMIファイル選択
	 *
	 */
	private void selectOpenDmi() {
		// The filter, the taller layout and the last folder are applied only once, when the
		// chooser is first created.
		if (jFileChooserOpenDmi == null) {
			jFileChooserOpenDmi = new JFileChooser();
			jFileChooserOpenDmi.setFileFilter(new DMIFileFilter()); // フィルタの設定

			/* ファイル選択ダイアログの縦幅を増やす */
			SwingUtil.increaseFileChooserHeight(jFileChooserOpenDmi);

			// The same value 260 is also passed to LastFolder.setFolderName below, so the folder
			// read here is the one stored there.
			LastFolder.updateCurrentDirectory(jFileChooserOpenDmi, 260); // 前回開いたフォルダに合わせる
		}

		// Cancelling or closing the chooser returns without touching the text field or the
		// remembered folder.
		if (jFileChooserOpenDmi.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;

		// ファイル名の入力
		File fileOpenDmi = jFileChooserOpenDmi.getSelectedFile();
		if (fileOpenDmi == null)
			return;

		// 前回開いたフォルダを保存する
		LastFolder.setFolderName(fileOpenDmi, 260, "dmi");

		// The absolute path is stored, so the field does not depend on the current working
		// directory.
		jTextFieldOpenDmi.setText(fileOpenDmi.getAbsolutePath());
	}

	/** OKボタン */
	private void processButtonOk() {
		// If the check fails, the dialog stays open and no settings are written.
		if (!checkValid())
			return;
		// The settings are saved before dispose, so the next dialog built with this title restores
		// these values.
		updateIni(false, null); // 書き込み

		isOK = true;
		// Disposing a modal dialog returns control from setVisible to the caller, which then reads
		// isOK and the getters.
		dispose(); // ダイアログを非表示にして使用中の資源の解放
	}

	/** キャンセルボタン */
	private void processButtonCancel() {
		// Cancel does not save, so any edits made during this showing are not persisted.
		isOK = false;
		dispose(); // ダイアログを非表示にして使用中の資源の解放
	}

	/** 設定を保存 */
	private void processButtonInitSave() {
		// A null file means no file was chosen, and nothing is written.
		File fileSave = DialogInit.getFileSave(getTitle(), this);
		if (fileSave == null)
			return;

		updateIni(false, fileSave); // 保存
	}

	/** 設定を開く */
	private void processButtonInitOpen() {
		File fileOpen = DialogInit.getFileOpen(getTitle(), this);
		if (fileOpen == null)
			return;

		// Loading replaces the value of every listed component, including the disabled CSV and
		// SYLK paths, with the values from the chosen file.
		updateIni(true, fileOpen); // 読み込み
	}

	/**
	 * This constructor builds the whole component tree and assigns each final component field. It
	 * does not set the mediator, title or modality; the two-argument constructor adds those.
	 */
	public DMIndexFile1Dialog() {
		JPanel panelMain = new JPanel();
		getContentPane().add(panelMain, BorderLayout.CENTER);
		panelMain.setLayout(new BorderLayout(0, 0));

		JPanel panelCenter = new JPanel();
		panelMain.add(panelCenter, BorderLayout.CENTER);
		// One column with as many rows as panels are added.
		panelCenter.setLayout(new GridLayout(0, 1, 0, 0));

		JPanel panelCheckList = new JPanel();
		panelCheckList.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "\u30C1\u30A7\u30C3\u30AF", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelCenter.add(panelCheckList);
		panelCheckList.setLayout(new GridLayout(1, 1, 0, 0));

		jCheckBoxCheckRealDataKind = new JCheckBox("DMの実データ区分と、インデックスファイルの座標次元区分");
		// This is selected by default, but the saved settings loaded afterwards by the
		// two-argument constructor can override it.
		jCheckBoxCheckRealDataKind.setSelected(true);
		panelCheckList.add(jCheckBoxCheckRealDataKind);

		JPanel panelButton = new JPanel();
		getContentPane().add(panelButton, BorderLayout.SOUTH);
		panelButton.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		JButton buttonOk = new JButton("OK");
		buttonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		panelButton.add(buttonOk);

		JButton buttonCancel = new JButton("キャンセル");
		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		panelButton.add(buttonCancel);

		JButton buttonInitSave = new JButton("設定を保存");
		buttonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		panelButton.add(buttonInitSave);

		JButton buttonInitOpen = new JButton("設定を開く");
		buttonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		panelButton.add(buttonInitOpen);

		JButton buttonHelp = new JButton("ヘルプ");
		buttonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DMIndexFile1Dialog");
			}
		});
		panelButton.add(buttonHelp);

		JPanel panelNorth = new JPanel();
		panelMain.add(panelNorth, BorderLayout.NORTH);
		// Two rows: the index file panel is added first, so it sits above the DM folder panel.
		panelNorth.setLayout(new GridLayout(2, 0, 0, 0));

		JPanel panelOpenDmi = new JPanel();
		panelOpenDmi.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "インデックスファイル .dmi （入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelNorth.add(panelOpenDmi);
		panelOpenDmi.setLayout(new BorderLayout(0, 0));

		jTextFieldOpenDmi = new JTextField();
		jTextFieldOpenDmi.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldOpenDmi.setColumns(10);
		panelOpenDmi.add(jTextFieldOpenDmi, BorderLayout.CENTER);

		JButton buttonSelectOpenDmi = new JButton("選択");
		buttonSelectOpenDmi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				selectOpenDmi();
			}
		});
		panelOpenDmi.add(buttonSelectOpenDmi, BorderLayout.EAST);

		JPanel panelOpenKih = new JPanel();
		panelNorth.add(panelOpenKih);
		panelOpenKih.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelOpenKih.setLayout(new BorderLayout(0, 0));

		jTextFieldOpenKih = new JTextField();
		jTextFieldOpenKih.setHorizontalAlignment(SwingConstants.LEFT);
		panelOpenKih.add(jTextFieldOpenKih, BorderLayout.CENTER);
		jTextFieldOpenKih.setColumns(10);

		JButton buttonSelectOpenKih = new JButton("選択");
		buttonSelectOpenKih.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The folder chooser is given the mediator's land frame, which is looked up when
				// the button is clicked.
				DialogOpen.selectOpenDm(false, jTextFieldOpenKih, appMediator.getLandFrame());
			}
		});
		panelOpenKih.add(buttonSelectOpenKih, BorderLayout.EAST);

		JPanel panelSouth = new JPanel();
		panelMain.add(panelSouth, BorderLayout.SOUTH);
		// Three rows: the checklist option, the CSV path and the SYLK path, in the order they are
		// added.
		panelSouth.setLayout(new GridLayout(3, 0, 0, 0));

		JPanel panelListupCsv = new JPanel();
		panelListupCsv.setBorder(new TitledBorder(null, "\u30C1\u30A7\u30C3\u30AF\u30EA\u30B9\u30C8", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panelSouth.add(panelListupCsv);
		panelListupCsv.setLayout(new GridLayout(0, 1, 0, 0));

		jCheckBoxListupToCheckedList = new JCheckBox("チェックリストにリストアップする");
		jCheckBoxListupToCheckedList.setSelected(true);
		panelListupCsv.add(jCheckBoxListupToCheckedList);

		JPanel panelCsv = new JPanel();
		panelSouth.add(panelCsv);
		panelCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSVファイル（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelCsv.setLayout(new BorderLayout());

		// The CSV field is disabled and read-only, and its select button is disabled too, so the
		// user cannot change it here. updateIni still saves and restores its text.
		jTextFieldSaveCsv.setEnabled(false);
		jTextFieldSaveCsv.setEditable(false);
		jTextFieldSaveCsv.setHorizontalAlignment(SwingConstants.LEFT);
		panelCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);

		JButton btnSelectSaveCsv = new JButton();
		btnSelectSaveCsv.setEnabled(false);
		btnSelectSaveCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		btnSelectSaveCsv.setText("選択...");
		panelCsv.add(btnSelectSaveCsv, BorderLayout.EAST);

		JPanel panelSavSlk = new JPanel();
		panelSavSlk.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "SYLKファイル(.slk)（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelSouth.add(panelSavSlk);
		panelSavSlk.setLayout(new BorderLayout());

		jTextFieldSaveSlk = new JTextField();
		// Like the CSV field, this is disabled and read-only with a disabled button, and updateIni
		// still saves and restores it.
		jTextFieldSaveSlk.setEnabled(false);
		jTextFieldSaveSlk.setEditable(false);
		jTextFieldSaveSlk.setHorizontalAlignment(SwingConstants.LEFT);
		panelSavSlk.add(jTextFieldSaveSlk, BorderLayout.CENTER);

		JButton btnSelectSaveSlk = new JButton();
		btnSelectSaveSlk.setEnabled(false);
		btnSelectSaveSlk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveSlk(true, jTextFieldSaveSlk, appMediator.getLandFrame());
			}
		});
		btnSelectSaveSlk.setText("選択...");
		panelSavSlk.add(btnSelectSaveSlk, BorderLayout.EAST);
	}

}
