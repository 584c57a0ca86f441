/*
 * Modal Swing dialog that collects the settings for converting OUT files to CSV: the input folder,
 * the plane rectangular coordinate system number, the elevation correction .par file, the forward
 * or backward direction, and the output folder. The constructor builds the widgets, fills the
 * coordinate combo box, then restores the last saved values through a DialogInit created with the
 * dialog title. OK validates the inputs, saves the settings, sets isOK and disposes the dialog.
 * The caller reads isOK() and the getters after the modal dialog returns. The settings buttons
 * save or load the same values to or from a file the user picks.
 */
package ixdefen.main.out;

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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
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
 * OUT(.out)ファイル→CSV(.csv)各ファイルへの.TINファイルのパッチ平面直角座標系変換
 */
class OUTPatchJgdTransform1Dialog extends javax.swing.JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts false and becomes true only when OK passes validation. Cancel sets it false, and
	 * closing the window leaves it unchanged.
	 */
	private boolean isOK;

	private AppMediator appMediator;
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JTextField jTextFieldOpenOut = new JTextField();
	private final JTextField jTextFieldOpenPar = new JTextField();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JPanel jPanelOpenOut = new JPanel();
	private final JButton jButtonSelectOpenOut = new JButton();
	private final BorderLayout borderLayout2 = new BorderLayout();
	private final JButton jButtonSelectSaveCsv = new JButton();
	private final JPanel jPanelSaveCsv = new JPanel();
	private final BorderLayout borderLayout5 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JButton jButtonOpenPar = new JButton();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelTransform = new JPanel();
	private final JRadioButton jRadioButtonTransformForward = new JRadioButton("順変換");
	private final JRadioButton jRadioButtonTransformBackword = new JRadioButton("逆変換");
	private final ButtonGroup buttonGroupTransform = new ButtonGroup();

	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JLabel jLabelSpace2 = new JLabel("");

	/**
	 * コンストラクタ
	 * 
	 * @param title
	 * @param appMediator
	 */
	OUTPatchJgdTransform1Dialog(String title, AppMediator appMediator) {

		// 親クラスのコンストラクタ
		super();

		// タイトル設定
		this.setTitle(title);

		// 変数初期化
		this.appMediator = appMediator;

		// ダイアログを構築する
		try {
			// A failure here is only printed, so construction continues and the combo box setup
			// and settings load still run.
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// 「平面直角座標系番号」コンボボックス初期化
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		// データ更新
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		this.getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Closing from the title bar skips processButtonCancel, so isOK keeps whatever value it
		// already had.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Modal, so setVisible blocks the caller until dispose, and the getters read the final
		// values.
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
		jButtonSelectOpenOut.setText("選択...");
		jButtonSelectOpenOut.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				DialogOpen.selectOpenOut(false, jTextFieldOpenOut, appMediator.getLandFrame());
			}
		});
		// Eight rows, one per component added below, in the order they are added: OUT panel,
		// coordinate panel, spacer, par panel, spacer, direction panel, spacer, CSV panel.
		jPanelCenter.setLayout(new GridLayout(8,1,0,0));
		jPanelOpenOut.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(160, 160, 160)), "OUT(.out)ファイル入力フォルダ", 4, 2, null, new Color(0, 0, 0)));
		jPanelOpenOut.setLayout(borderLayout2);
		jTextFieldOpenOut.setHorizontalAlignment(JTextField.LEFT);
		
		jPanelOpenOut.add(jTextFieldOpenOut, BorderLayout.CENTER);
		jPanelOpenOut.add(jButtonSelectOpenOut, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenOut);
		jTextFieldSaveCsv.setHorizontalAlignment(JTextField.LEFT);
		jButtonSelectSaveCsv.setText("選択...");
		jButtonSelectSaveCsv.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				DialogSave.selectSaveCsv(false, jTextFieldSaveCsv, 
						0, appMediator.getLandFrame());
			}
		});
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelCenter.add(jLabelSpace0);
		
		JPanel panel = new JPanel();
		jPanelCenter.add(panel);
		panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(160, 160, 160)), "標高補正パラメータファイル　.par　（入力ファイル）例 hyokorevBM_jgd2024_h.par", 4, 2, null, new Color(0, 0, 0)));
		panel.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenPar.setHorizontalAlignment(JTextField.LEFT);
		panel.add(jTextFieldOpenPar, BorderLayout.CENTER);
		jTextFieldOpenPar.setColumns(10);
		jButtonOpenPar.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenPar(true, jTextFieldOpenPar, appMediator.getLandFrame());
			}
		});
		jButtonOpenPar.setText("選択...");
		panel.add(jButtonOpenPar, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace1);
		
		jPanelTransform.setBorder(new TitledBorder(null, "補正区分", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		
		jPanelCenter.add(jPanelTransform);
		jPanelTransform.setLayout(new GridLayout(0, 2, 0, 0));
		
		// The group makes the two directions exclusive. Forward is only the default, and a
		// settings load can override it.
		buttonGroupTransform.add(jRadioButtonTransformForward);
		jRadioButtonTransformForward.setSelected(true);
		jPanelTransform.add(jRadioButtonTransformForward);
		
		buttonGroupTransform.add(jRadioButtonTransformBackword);
		jPanelTransform.add(jRadioButtonTransformBackword);
		jPanelCenter.add(jLabelSpace2);
		
		jPanelSaveCsv.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(160, 160, 160)), "CSVファイル出力フォルダ", 4, 2, null, new Color(0, 0, 0)));
		
		jPanelSaveCsv.setLayout(borderLayout5);
		
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSelectSaveCsv, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveCsv);
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The help key is this class's name.
				DialogHelp.processHelp("OUTPatchJgdTransform1Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
	}

	/**
	 * データ更新
	 * 
	 * @param load
	 *            true：iniファイル読込、false：iniファイル保存
	 */
	private void updateIni(boolean load, File ini) {
		// Load and save use the same sequence of updateIni calls with the same keys. Each call
		// either copies the stored value into the widget or the widget into the store, depending
		// on load, so a key changed on one side only would lose the saved value.
		DialogInit dialogInit = new DialogInit(getTitle());
		if (load) {
			if (ini == null) {
				// With a null ini the default settings file is read. With a user-chosen file, the
				// path is passed along with the application's report object.
				dialogInit.readFile();
			} else {
				dialogInit.readFile(ini.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenOut, "jTextFieldOpenOut", load);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, load);
		dialogInit.updateIni(jTextFieldOpenPar, "jTextFieldOpenPar", load);
		dialogInit.updateIni(jRadioButtonTransformForward, "jRadioButtonTransformForward", load);
		dialogInit.updateIni(jRadioButtonTransformBackword, "jRadioButtonTransformBackword", load);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", load);
		// Saving happens only after every widget has been copied into dialogInit, so the file
		// holds a complete set.
		if (!load) {
			if (ini == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(ini.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// After loading, control states are refreshed to match the restored values.
			updateEnabled();
		}
	}

	/**
	 * コントロール状態更新
	 */
	private void updateEnabled() {
	}
	
	/**
	 * 初期化
	 */
	void initialize() {
		// Resets the result so a reused dialog instance does not report an earlier OK.
		isOK = false;
	}
	
	/**
	 * 入力チェック
	 * 
	 * @return true：OK、false：NG
	 */
	private boolean checkValid() {

		// OUTフォルダ
		if (!SwingUtil.checkString(this.getTitle(), "TIN(.txt)ファイルフォルダ(入力)", jTextFieldOpenOut)) {
			return false;
		}
		// CSVフォルダ
		if (!SwingUtil.checkString(this.getTitle(), "TIN(.txt)ファイルフォルダ(出力)", jTextFieldSaveCsv)) {
			return false;
		}
		// 入力フォルダと出力フォルダが同じ場合
		if (jTextFieldOpenOut.getText().compareTo(jTextFieldSaveCsv.getText()) == 0) {
			JOptionPane.showMessageDialog(
							this, 
							"入力と出力のTIN(.txt)フォルダが同じです。"
							+ "異なるフォルダを指定してください",
							this.getTitle(), 
							JOptionPane.WARNING_MESSAGE);
			return false;
		}

		return true;
	}
	
	/**
	 * OKならTrue
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * OUT(.out)ファイル入力フォルダ
	 */
	String getOpenOut() {
		return jTextFieldOpenOut.getText();
	}

	/**
	 * 「平面直角座標系番号」を取得する
	 * @return　コンボボックスの選択インデックス＋1
	 */
	int getCoordSystemNumber(){
		// Maps the combo index to a system number, for example index 0 to 1 and index 8 to 9. With
		// no selection, getSelectedIndex is -1 and this returns 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() +1; 
	}

	/**
	 * par(.par).ファイルのパスを取得する
	 * @return par(.par)ファイルのパス
	 */
	String getOpenPar(){
		return jTextFieldOpenPar.getText();
	}
	
	/**
	 * 変換タイプ取得「順変換」ならtrue
	 */
	boolean isTransformForward(){
		// The button group allows at most one of the two directions to be selected.
		return jRadioButtonTransformForward.isSelected();
	}

	/**
	 * 変換タイプ取得「逆変換」ならtrue
	 */
	boolean isTransformBackword(){
		return jRadioButtonTransformBackword.isSelected();
	}
	
	/**
	 * CSV(.csv)ファイル出力フォルダ
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 表示位置をセンターにする
	 * @param dialog　親ウインドウ
	 */
	void setLocationToCenter(JFrame dialog) {
		// ダイアログの中心を親ウインドウの中心に置く
		// 移動後の位置が画面からはみ出さないように調整する
		Dimension sizeSub = this.getSize();
		// The parent must be non-null. This dialog should already be sized, because a 0x0 size
		// places its corner at the parent's center.
		Dimension size = dialog.getSize();
		Dimension maxsize = this.getToolkit().getScreenSize();
		Point location = dialog.getLocation();
		// Example: a parent at (100,100) sized 800x600 and a 400x300 dialog give (100+200,
		// 100+150) = (300,250).
		location.translate((size.width - sizeSub.width) / 2, (size.height - sizeSub.height) / 2);
		// Clamps the position so the dialog stays on screen. A dialog wider than the screen makes
		// the upper bound negative, and max then pins it to 0.
		location.x = Math.max(0, Math.min(location.x, maxsize.width - this.getSize().width));
		location.y = Math.max(0, Math.min(location.y, maxsize.height - this.getSize().height));
		this.setLocation(location.x, location.y);
	}

	/**
	 * ＯＫボタンを押す
	 */
	private void processButtonOk() {
		
		// 入力チェック
		if (!this.checkValid()) {
			// On invalid input the dialog stays open and isOK is left unchanged.
			return;
		}
		
		// 設定ファイル更新（自動保存）
		updateIni(false, null);

		// 成功
		isOK = true;

		// ダイアログを閉じる
		this.dispose();
	}

	/**
	 * キャンセルボタンを押す
	 */
	private void processButtonCancel() {
		// 失敗
		isOK = false;
		// ダイアログを閉じる
		this.dispose();
	}

	/**
	 * 「設定を保存」ボタンを押す
	 */
	private void processButtonInitSave() {
		// A null result means the user cancelled the chooser, and nothing is written.
		File file =DialogInit.getFileSave(this.getTitle(), this);
		if(file != null){
			updateIni(false, file);
		}
	}

	/**
	 * 「設定を開く」ボタンを押す
	 */
	private void processButtonInitOpen() {
		// Loading from the chosen file overwrites every field and radio button with the stored
		// values.
		File file = DialogInit.getFileOpen(this.getTitle(), this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
