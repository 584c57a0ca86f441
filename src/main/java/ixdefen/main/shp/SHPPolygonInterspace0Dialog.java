/*
 * Modal Swing dialog that collects the settings for checking gaps between polygons: whether to
 * check all polygons or only chosen files, and the minimum and maximum gap distance in metres. The
 * constructor builds the controls in jbInit and then loads saved settings with updateIni(true,
 * null), which also creates the file list dialog. The caller shows the dialog, and once it is
 * disposed reads isOK, isFileAllTarget, getSelectedFileNamesTarget and the two distance getters.
 * OK validates the input, saves the settings to the default INI and sets isOK; the save and open
 * buttons send the settings through updateIni using a file the user picks.
 */
package ixdefen.main.shp;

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
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.main.common.CommonUtil;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ListSelectionDialog;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * ポリゴン間の隙間チェックダイアログ
 */
class SHPPolygonInterspace0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;
	
	/** 対象の検索KEY */
	private static final String KEY_STRING_TARGET = "CODE";	// 対象の検索KEY
	
	/** OKが押されたか */
	private boolean isOK;
	/** ターゲットファイル名 */
	private String[] fileNamesTarget;
	/** ターゲット選択ダイアログ */
	private ListSelectionDialog listSelectionDialogTarget;
	private JFrame jFrame;
	private AppMediator appMediator;
	private JRadioButton jRadioButtonTargetAll = new JRadioButton();
	private JRadioButton jRadioButtonTargetSelect = new JRadioButton();
	private JPanel jPanelSouth = new JPanel();
	private JButton jButtonOk = new JButton();
	private JButton jButtonCancel = new JButton();
	private JButton jButtonSelectTarget = new JButton();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel jPanelTarget = new JPanel();
	private ButtonGroup buttonGroupTarget = new ButtonGroup();
	private JPanel jPanelDistance = new JPanel();
	private JTextField jTextFieldDistanceMin = new JTextField();
	private JLabel jLabelTolerance1 = new JLabel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JTextField jTextFieldDistanceMax = new JTextField();

	/**
	 * コンストラクタ
	 * @param title ダイアログタイトル
	 * @param fileNamesTarget ターゲットファイル名
	 * @param jFame フレーム
	 * @param appMediator アプリケーションメディエータ
	 */
	SHPPolygonInterspace0Dialog(
			String title, String[] fileNamesTarget,
			JFrame jFame, AppMediator appMediator) {
		setTitle(title);
		
		// Parent used to center the list dialog and to own warning messages.
		this.jFrame = jFame;
		this.fileNamesTarget = fileNamesTarget;
		this.appMediator = appMediator;
		
		// If jbInit fails, the trace is printed and construction goes on, so the INI load below
		// still runs on a partly built dialog.
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after jbInit so that saved values overwrite the default texts and radio state. It
		// also creates listSelectionDialogTarget, which the select button and the save path depend
		// on.
		updateIni(true, null);		// INIロード
	}

	/**
	 * 初期化処理
	 * @throws Exception 例外
	 */
	private void jbInit() throws Exception {
		getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Being modal, setVisible blocks the caller until dispose, so isOK and the getters can be
		// read right after it returns.
		setModal(true);
		jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
		// Starts disabled to match the default "all" radio; updateEnabled keeps the two in step
		// afterwards.
		jButtonSelectTarget.setEnabled(false);
		jButtonSelectTarget.setText("選択...");
		jButtonSelectTarget.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonSelectTarget();
			}
		});
		this.getContentPane().add(jPanelTarget, java.awt.BorderLayout.NORTH);
		jPanelTarget.setBorder(new TitledBorder(null, "対象", TitledBorder.TRAILING, TitledBorder.TOP, null, null));
		jRadioButtonTargetAll.setSelected(true);
		jRadioButtonTargetAll.setText("すべてのポリゴン");
		jRadioButtonTargetAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonTargetSelect.setText("ファイルで指定");
		jRadioButtonTargetSelect.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupTarget.add(jRadioButtonTargetAll);
		buttonGroupTarget.add(jRadioButtonTargetSelect);
		// Two columns: the first row is the "all" radio plus an empty label as a spacer, the
		// second is the "select" radio plus its button.
		jPanelTarget.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelTarget.add(jRadioButtonTargetAll);
		jPanelTarget.add(jLabelSpace0);
		jPanelTarget.add(jRadioButtonTargetSelect);
		jPanelTarget.add(jButtonSelectTarget);
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitSave.setText("設定を保存");
		jPanelSouth.add(jButtonInitSave);
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jPanelSouth.add(jButtonInitOpen);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("SHPPolygonInterspace0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		
		// Default minimum, used until a saved setting replaces it.
		jTextFieldDistanceMin.setText("0.001");
		jTextFieldDistanceMin.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelTolerance1.setHorizontalAlignment(SwingConstants.CENTER);
		jLabelTolerance1.setText("＜　距離　＜");
		getContentPane().add(jPanelDistance, BorderLayout.CENTER);
		jPanelDistance.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポリゴン間の隙間の最小値と最大値（メートル）", TitledBorder.TRAILING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Five columns, but only the minimum field, the label and the maximum field are added, so
		// the two right-hand cells stay empty.
		jPanelDistance.setLayout(new GridLayout(0, 5, 0, 0));
		jPanelDistance.add(jTextFieldDistanceMin);
		jPanelDistance.add(jLabelTolerance1);
		
		jTextFieldDistanceMax.setText("0.01");
		jTextFieldDistanceMax.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelDistance.add(jTextFieldDistanceMax);
	}

	/**
	 * INIファイル更新
	 * @param update 読み込み実行のときtrue
	 */
	void updateIni(boolean update, File file) {
		// One method both loads and saves; the update flag sets the direction of every updateIni
		// call below.
		DialogInit dialogInit = new DialogInit(getTitle());
		if (update) {
			if (file == null) {
				dialogInit.readFile();
			}
			else {
				// A user-chosen file is read by its absolute path, with the land report from
				// appMediator passed along.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jRadioButtonTargetAll, "jRadioButtonTargetAll", update);
		dialogInit.updateIni(jRadioButtonTargetSelect, "jRadioButtonTargetSelect", update);
		dialogInit.updateIni(jTextFieldDistanceMin, "jTextFieldDistanceMin", update);
		dialogInit.updateIni(jTextFieldDistanceMax, "jTextFieldDistanceMax", update);
		// When loading, a fresh list dialog is built, its selection restored, then packed and
		// centered over jFrame. updateEnabled is called because restoring the radio buttons in
		// code fires no ActionEvent, so the select button would otherwise keep its old state.
		if (update) {
			listSelectionDialogTarget = new ListSelectionDialog(getTitle(), false);
			CommonUtil.updateIniListSelectionDialog(dialogInit,
					update, listSelectionDialogTarget, fileNamesTarget, KEY_STRING_TARGET);
			listSelectionDialogTarget.pack();
			listSelectionDialogTarget.setLocationToCenter(jFrame);
			updateEnabled();
		}
		else {
			// When saving, the list dialog created by the last load is written out, so a save
			// depends on a load having run first, as the constructor ensures.
			CommonUtil.updateIniListSelectionDialog(dialogInit,
					update, listSelectionDialogTarget, fileNamesTarget, KEY_STRING_TARGET);
			// A null file saves to the default location; otherwise the settings go to the chosen
			// path.
			if (file == null) {
				dialogInit.saveFile();		// INI保存
			}
			else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}
	
	/**
	 * 有効無効の更新
	 */
	private void updateEnabled() {
		jButtonSelectTarget.setEnabled(jRadioButtonTargetSelect.isSelected());
	}
	
	/**
	 * 初期化
	 * @param fileNamesTarget ターゲットファイル
	 */
	public void initialize(String[] fileNamesTarget) {
		// Prepares the dialog for another showing: the new names are used the next time the list
		// dialog is opened or rebuilt, and isOK is cleared so an earlier OK does not carry over.
		this.fileNamesTarget = fileNamesTarget;
		
		isOK = false;
	}

	/**
	 * 入力のチェック
	 * @return 正しいときtrue
	 */
	private boolean checkValid() {
		// Only "select" mode is checked, and it needs at least one selected file. The distance
		// fields are not validated here.
		if (jRadioButtonTargetSelect.isSelected()) {
			if (listSelectionDialogTarget == null || listSelectionDialogTarget.getSelectedCount() == 0) {
				JOptionPane.showMessageDialog(jFrame, "対象のファイルが選択されていません", getTitle(), JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		
		return true;
	}

	/**
	 * OKが押されたときtrue
	 * @return OKが押されたときtrue
	 */
	public boolean isOK() {
		return isOK;
	}

	/**
	 * ターゲットのファイルがすべての場合
	 * @return ファイルがすべての場合
	 */
	boolean isFileAllTarget() {
		return jRadioButtonTargetAll.isSelected();
	}
	
	/**
	 * 選択されたターゲットファイル名称の取得
	 * @return 選択されたターゲットファイル名称
	 */
	Object[] getSelectedFileNamesTarget() {
		// Returns null when no list dialog exists.
		if (listSelectionDialogTarget != null) {
			return listSelectionDialogTarget.getSelectedValues();
		}
		else {
			return null;
		}
	}
	
	/**
	 * 最小距離の取得
	 * @return 最小距離
	 */
	double getDistanceMin() {
		// The text is parsed as it stands, with no check that the minimum is below the maximum.
		return StringUtil.parseDouble(jTextFieldDistanceMin.getText());
	}
	/**
	 * 最大距離の取得
	 * @return 最大距離
	 */
	double getDistanceMax() {
		return StringUtil.parseDouble(jTextFieldDistanceMax.getText());
	}

	/**
	 * 中央表示の設定
	 * @param frame フレーム
	 */
	void setLocationToCenter(JFrame frame) {
		// Centers this dialog over the frame, then clamps it to the screen. For example, a frame
		// at (100,50) sized 800x600 and a dialog sized 400x300 give (100+200, 50+150) = (300,200).
		// Each coordinate is then limited to the range from 0 to the screen size minus the dialog
		// size.
		Dimension sizeThis = getSize();
		Dimension sizeFrame = frame.getSize();
		Dimension sizeScreen = getToolkit().getScreenSize();

		Point pointFrame = frame.getLocation();
		pointFrame.translate((sizeFrame.width - sizeThis.width) / 2, (sizeFrame.height - sizeThis.height) / 2);
		pointFrame.x = Math.max(0, Math.min(pointFrame.x, sizeScreen.width - getSize().width));
		pointFrame.y = Math.max(0, Math.min(pointFrame.y, sizeScreen.height - getSize().height));
		setLocation(pointFrame.x, pointFrame.y);
	}

	/**
	 * OKボタンを押したとき
	 */
	private void processButtonOk() {
		// On invalid input the dialog stays open with isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// The settings are saved to the default INI before isOK is set and the dialog disposed, so
		// the next opening starts from these values.
		updateIni(false, null);		// INI保存
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンが押されたとき
	 */
	private void processButtonCancel() {
		// Cancel closes without saving, so any edits are lost.
		isOK = false;
		dispose();
	}
	/**
	 * 設定保存が押されたとき
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was cancelled, and nothing is written.
		File file = DialogInit.getFileSave(getTitle(), this);
		if (file != null) {
			updateIni(false, file);
		}
	}
	/**
	 * 設定を開くが押されたとき
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(getTitle(), this);
		if (file != null) {
			// Loading from a file rebuilds the list dialog and replaces the current control
			// values.
			updateIni(true, file);
		}
	}

	/**
	 * ターゲットのセレクトボタンを押したとき
	 */
	private void processButtonSelectTarget() {
		// Guard for the case where no load has created the list dialog; the error is logged and
		// nothing is shown.
		if (listSelectionDialogTarget == null) {
			ErrorLog.println("jButtonSelectTarget_actionPerformed null listSelectionDialogTarget");
			return;
		}
		// The list is refreshed with the current file names before each showing.
		listSelectionDialogTarget.initialize(fileNamesTarget, true);
		listSelectionDialogTarget.setVisible(true);
	}
}
