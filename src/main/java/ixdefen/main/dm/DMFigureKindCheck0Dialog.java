/*
 * Modal dialog that collects conditions for checking figure kinds 31 to 35, a choice between the
 * DM data already open and a folder of DM files, and that folder's path. The constructor builds
 * the components and then loads saved settings through DialogInit, which the dialog's own title
 * identifies. OK writes the current settings back, sets the OK flag and disposes the dialog.
 * Cancel only clears the flag and disposes. The package-level getters return the component state,
 * so they hold the user's choices once the modal dialog has closed.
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

import javax.swing.BorderFactory;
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
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;

/**
 * 図形区分のチェック条件を指定するダイアログ
 */
public class DMFigureKindCheck0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Set to true only by processOk, after the settings are written; processCancel and initialize
	 * reset it, and closing the window leaves it as it was.
	 */
	private boolean isOK = false;

	// 親画面
	private AppMediator appMediator;
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelCenter = new JPanel();
	
	private final JPanel jPanelDmIs = new JPanel();
	private final JRadioButton jRadioButtonIsDmDataStorage = new JRadioButton("フォルダ指定");
	private final JRadioButton jRadioButtonIsDmDataMemory = new JRadioButton("開いているDM");
	private final JPanel jPanelOpenDm = new JPanel();
	private final JTextField jTextFieldOpenDm = new JTextField();
	private final JButton jButtonOpenDm = new JButton("選択");
	private final ButtonGroup buttonGroupIsDmData = new ButtonGroup();
	private final JLabel jLabelSpace0 = new JLabel("");

	
	private final JPanel jPanelListupElement = new JPanel();
	private final JCheckBox jCheckBoxListupElement = new JCheckBox("該当する図形区分の要素をリストアップ");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelFigureKind31 = new JPanel();
	private final JCheckBox jCheckBoxFigureKind31 = new JCheckBox("31 中庭線");
	private final JPanel jPanelFigureKind32 = new JPanel();
	private final JCheckBox jCheckBoxFigureKind32 = new JCheckBox("32 棟割線");
	private final JPanel jPanelFigureKind33 = new JPanel();
	private final JCheckBox jCheckBoxFigureKind33 = new JCheckBox("33 階層線");
	private final JPanel jPanelFigureKind34 = new JPanel();
	private final JCheckBox jCheckBoxFigureKind34 = new JCheckBox("34 外付階段");
	private final JPanel jPanelFigureKind35 = new JPanel();
	private final JCheckBox jCheckBoxFigureKind35 = new JCheckBox("35 ポーチ・ひさし");

	/**
	 * アプリケーションから起動する
	 * 
	 * @param title
	 * @param appMediator
	 */
	public DMFigureKindCheck0Dialog(String title, AppMediator appMediator) {

		// Kept for later use: the folder chooser gets its parent frame from here, and reading or
		// saving a chosen settings file takes its report object from here.
		this.appMediator = appMediator;
		this.setTitle(title);

		// If building the components throws, the trace is printed and construction goes on, so the
		// dialog can end up partly built.
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Runs after jbInit so that saved values replace the defaults set there; the read path
		// also syncs the enabled state of the folder controls.
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		getContentPane().setLayout(borderLayout1);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Being modal, setVisible(true) blocks the caller until processOk or processCancel
		// disposes the dialog.
		this.setModal(true);
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonInitSave.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jPanelSouth.add(jButtonInitSave);
		jButtonInitOpen.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jPanelSouth.add(jButtonInitOpen);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp(DMFigureKindCheck0Dialog.class.getSimpleName());
			}
		});
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		// Ten rows hold exactly the ten children added below: the source panel, the folder panel,
		// a spacer, the five figure-kind panels, a spacer and the list-up panel.
		jPanelCenter.setLayout(new GridLayout(10, 0, 0, 0));
		jPanelDmIs.setBorder(new TitledBorder(null, "DMデータ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelDmIs);
		jPanelDmIs.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupIsDmData.add(jRadioButtonIsDmDataStorage);
		jRadioButtonIsDmDataStorage.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupIsDmData.add(jRadioButtonIsDmDataMemory);
		// Open DM is the default source, so the folder field and button start disabled once
		// updateEnabled runs.
		jRadioButtonIsDmDataMemory.setSelected(true);
		jRadioButtonIsDmDataMemory.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelDmIs.add(jRadioButtonIsDmDataMemory);
		jPanelDmIs.add(jRadioButtonIsDmDataStorage);
		jPanelOpenDm.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenDm);
		jPanelOpenDm.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldOpenDm.setColumns(10);
		jPanelOpenDm.add(jTextFieldOpenDm, BorderLayout.CENTER);
		jButtonOpenDm.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The chooser gets the text field and the application's land frame.
				DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
			}
		});
		jPanelOpenDm.add(jButtonOpenDm, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace0);
		jPanelCenter.add(jPanelFigureKind31);
		jPanelFigureKind31.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxFigureKind31.setSelected(true);
		jPanelFigureKind31.add(jCheckBoxFigureKind31);
		jPanelCenter.add(jPanelFigureKind32);
		jPanelFigureKind32.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxFigureKind32.setSelected(true);
		jPanelFigureKind32.add(jCheckBoxFigureKind32);
		jPanelCenter.add(jPanelFigureKind33);
		jPanelFigureKind33.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxFigureKind33.setSelected(true);
		jPanelFigureKind33.add(jCheckBoxFigureKind33);
		jPanelCenter.add(jPanelFigureKind34);
		jPanelFigureKind34.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxFigureKind34.setSelected(true);
		jPanelFigureKind34.add(jCheckBoxFigureKind34);
		jPanelCenter.add(jPanelFigureKind35);
		jPanelFigureKind35.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxFigureKind35.setSelected(true);
		jPanelFigureKind35.add(jCheckBoxFigureKind35);
		jPanelCenter.add(jLabelSpace1);
		jPanelCenter.add(jPanelListupElement);
		jPanelListupElement.setLayout(new GridLayout(1, 0, 0, 0));
		// Always shown checked and locked. It is not among the keys that updateIni reads or
		// writes.
		jCheckBoxListupElement.setEnabled(false);
		jCheckBoxListupElement.setSelected(true);
		jPanelListupElement.add(jCheckBoxListupElement);
	}


	/**
	 * iniファイルの読み込み・書き込み
	 */
	public void updateIni(boolean bRead, File initFile) {


		// Built from the dialog title, so the same object serves both the default settings file
		// and a file the user picks.
		DialogInit dialogInit = new DialogInit(getTitle());

		// On read, the file is loaded before the per-component calls below so those calls can copy
		// the values into the components; on write, the order is reversed.
		if (bRead) {
			if (initFile == null)
				dialogInit.readFile();
			else
				dialogInit.readFile(initFile.getAbsolutePath(), appMediator.getLandReport());
		}

		// iniファイルの読み込み・書き込み
		dialogInit.updateIni(jRadioButtonIsDmDataStorage, "jRadioButtonIsDmDataStorage", bRead);
		dialogInit.updateIni(jRadioButtonIsDmDataMemory, "jRadioButtonIsDmDataMemory", bRead);
		dialogInit.updateIni(jCheckBoxFigureKind31, "jCheckBoxFigureKind31", bRead);
		dialogInit.updateIni(jCheckBoxFigureKind32, "jCheckBoxFigureKind32", bRead);
		dialogInit.updateIni(jCheckBoxFigureKind33, "jCheckBoxFigureKind33", bRead);
		dialogInit.updateIni(jCheckBoxFigureKind34, "jCheckBoxFigureKind34", bRead);
		dialogInit.updateIni(jCheckBoxFigureKind35, "jCheckBoxFigureKind35", bRead);
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", bRead);
		
		// When writing, the values gathered above are saved only after every component has been
		// passed in; when reading, the enabled state is recomputed from the radio selection just
		// loaded.
		if (!bRead) {
			if (initFile == null)
				dialogInit.saveFile();
			else
				dialogInit.saveFile(initFile.getAbsolutePath(), appMediator.getLandReport());
		} else {
			updateEnabled();
		}
	}

	private void updateEnabled() {
		// The path field and its button stay usable only while the folder source is selected.
		boolean bEnable = jRadioButtonIsDmDataStorage.isSelected();
		jTextFieldOpenDm.setEnabled(bEnable);
		jButtonOpenDm.setEnabled(bEnable);
	}

	/**
	 * 項目チェック
	 * 
	 * @return 入力内容が正しければ true
	 */
	private boolean checkContent() {
		// OK
		return true;
	}

	/**
	 * フィールドの初期化
	 */
	void initialize() {
		// OKフラグ
		this.isOK = false;
	}

	// ////////////////////////////////////////////////////////////////

	public boolean isOK() {
		// Meaningful only after the dialog has closed.
		return isOK;
	}
	boolean isDmDataStorage() {
		// Exactly one of the two radio buttons is selected because both belong to one ButtonGroup.
		return jRadioButtonIsDmDataStorage.isSelected();
	}
	boolean isDmDataMemory() {
		return jRadioButtonIsDmDataMemory.isSelected();
	}
	String getOpenDm() {
		// Returned as typed and not checked; it may be empty.
		return jTextFieldOpenDm.getText();
	}
	void getFigureKind(boolean[] bFigureKinds) {
		// Every entry is cleared first, so the array index is the figure kind code. The array
		// needs a length of at least 36, or setting index 35 throws. Example: with only 33 and 35
		// checked, indexes 33 and 35 become true and all the others false.
		for (int i = 0; i < bFigureKinds.length; i++) {
			bFigureKinds[i] = false;
		}
		if (jCheckBoxFigureKind31.isSelected())
			bFigureKinds[31] = true;
		if (jCheckBoxFigureKind32.isSelected())
			bFigureKinds[32] = true;
		if (jCheckBoxFigureKind33.isSelected())
			bFigureKinds[33] = true;
		if (jCheckBoxFigureKind34.isSelected())
			bFigureKinds[34] = true;
		if (jCheckBoxFigureKind35.isSelected())
			bFigureKinds[35] = true;
	}

	/**
	 * Centres the dialog on the frame and keeps it on screen. Example: a frame at (100,50) of size
	 * 800x600 with a 400x300 dialog gives (100+200, 50+150) = (300,200).
	 */
	void setLocationToCenter(JFrame jFrame) {

		Dimension mySize = this.getSize();
		Dimension pSize = jFrame.getSize();

		// 画面サイズ
		Dimension screenSize = this.getToolkit().getScreenSize();

		// 親ウィンドウの座標
		Point pLoc = jFrame.getLocation();

		// 親ウィンドウ中央の座標
		pLoc.translate((pSize.width - mySize.width) / 2, (pSize.height - mySize.height) / 2);

		// 画面からはみ出す場合、移動
		pLoc.x = Math.max(0, Math.min(pLoc.x, screenSize.width - this.getSize().width));
		// Math.min runs before Math.max, so a dialog bigger than the screen is pinned to 0 rather
		// than pushed off the top-left edge. Example: x=900 on a 1024-wide screen with a 400-wide
		// dialog becomes 624.
		pLoc.y = Math.max(0, Math.min(pLoc.y, screenSize.height - this.getSize().height));

		// 設定
		this.setLocation(pLoc.x, pLoc.y);

	}

	// ////////////////////////////////////////////////////////////////
	// コンポーネントの共通イベント処理
	// ////////////////////////////////////////////////////////////////

	/**
	 * OK ボタン処理 共通
	 */
	private void processOk() {

		// 項目チェック
		if (!checkContent())
			return;
		// checkContent always returns true, so OK always saves the settings to the default file
		// before setting the flag.
		updateIni(false, null);
		// OKフラグ
		this.isOK = true;
		// Disposing ends the modal wait in the caller.
		this.dispose();
	}

	/**
	 * キャンセル ボタン処理 共通
	 */
	private void processCancel() {
		// OKフラグ
		this.isOK = false;
		// Cancel saves nothing, so edits made in this session are lost.
		this.dispose();
	}

	/**
	 * 設定を保存
	 */
	private void processButtonInitSave() {
		// ファイル選択
		File initFile = DialogInit.getFileSave(getTitle(), this);
		// A null file means the user cancelled the file chooser.
		if (initFile == null) {
			// 「キャンセル」 選択
			return;
		}
		// Saves to the chosen file but keeps the dialog open and leaves the OK flag unchanged.
		updateIni(false, initFile);
	}

	/**
	 * 設定を開く
	 */
	private void processButtonInitOpen() {
		// ファイル選択
		File initFile = DialogInit.getFileOpen(getTitle(), this);
		if (initFile == null) {
			// 「キャンセル」 選択
			return;
		}
		// Loads the chosen file into the components and refreshes the enabled state. The default
		// file is untouched until OK is pressed.
		updateIni(true, initFile);
	}

}
