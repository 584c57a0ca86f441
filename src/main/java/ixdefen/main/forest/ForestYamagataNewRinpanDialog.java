/*
 * Modal dialog that chooses between procedure 1 and procedure 2 and gathers their inputs: a cover
 * percentage and, for procedure 1, a 林班 shape and a 小班 shape, or for procedure 2 one 小班 shape,
 * each picked from a list of open shape file names. The caller passes the current names through
 * initialize, which fills all three lists, reapplies the saved settings and clears the OK flag.
 * After the dialog closes, the caller checks isOK and reads isStep1, getPercent and the selected
 * indexes. OK checks the percentage and the selections the chosen procedure needs, saves the
 * settings and disposes; the settings buttons save to or load from a chosen file.
 */
package ixdefen.main.forest;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 新林班番号作成 の ダイアログ
 */
class ForestYamagataNewRinpanDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	/**
	 * Used only for its LandReport when a user-chosen settings file is read or written.
	 */
	private AppMediator appMediator;

	/**
	 * Set true only by processButtonOk after validation and saving; cleared by Cancel and at the
	 * end of initialize.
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
	private final ButtonGroup buttonGroupStep = new ButtonGroup();
	private final JPanel jPanelStep = new JPanel();
	private final JRadioButton jRadioButtonStep1 = new JRadioButton("手順1 林班と小班から");
	private final JRadioButton jRadioButtonStep2 = new JRadioButton("手順2 小班から");
	/**
	 * Starts as 50 and is replaced by the saved value whenever settings are loaded.
	 */
	private final JTextField jTextFieldPercent = new JTextField();
	private final JPanel jPanelPercent = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	/**
	 * All three lists get the same name array in initialize, so each index they return is a
	 * position in that array.
	 */
	private final JList<String> jListRinpan1 = new JList<String>();
	private final JScrollPane jScrollPaneRinpan1 = new JScrollPane(jListRinpan1);
	private final JList<String> jListShouhan1 = new JList<String>();
	private final JScrollPane jScrollPaneShouhan1 = new JScrollPane(jListShouhan1);
	private final JList<String> jListShouhan2 = new JList<String>();
	private final JScrollPane jScrollPaneShouhan2 = new JScrollPane(jListShouhan2);

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	ForestYamagataNewRinpanDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = "ForestYamagataNewRinpanAction";
		this.appMediator = appMediator;
		// A failure while building the components is only printed; construction continues with
		// whatever was built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// The lists are still empty here, so this load can restore the step and the percentage
		// only.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		setModal(true);
		// Single selection keeps each getIndex method's answer to one file; four visible rows fix
		// the height pack gives each list before it scrolls.
		jListRinpan1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jListRinpan1.setVisibleRowCount(4);
		jListShouhan1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jListShouhan1.setVisibleRowCount(4);
		jListShouhan2.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jListShouhan2.setVisibleRowCount(4);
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
				DialogHelp.processHelp("ForestYamagataNewRinpanDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// One row with zero columns places the two step buttons side by side.
		jPanelStep.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupStep.add(jRadioButtonStep1);
		jPanelStep.add(jRadioButtonStep1);
		// Procedure 1 is the default until saved settings override it.
		jRadioButtonStep1.setSelected(true);
		buttonGroupStep.add(jRadioButtonStep2);
		jPanelStep.add(jRadioButtonStep2);
		jPanelPercent.setLayout(new BorderLayout(0, 0));
		jPanelPercent.add(new JLabel("カバー率(%) "), BorderLayout.WEST);
		jPanelPercent.add(jTextFieldPercent, BorderLayout.CENTER);
		jTextFieldPercent.setText("50");
		jPanelSection0.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows: the procedure choice above the percentage field.
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelStep);
		jPanelSection0.add(jPanelPercent);
		jPanelCenter.add(jPanelSection0);
		jPanelSection1.setBorder(new TitledBorder(null, "手順1 林班のシェープ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jScrollPaneRinpan1);
		jPanelCenter.add(jPanelSection1);
		jPanelSection2.setBorder(new TitledBorder(null, "手順1 小班のシェープ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jScrollPaneShouhan1);
		jPanelCenter.add(jPanelSection2);
		jPanelSection3.setBorder(new TitledBorder(null, "手順2 小班のシェープ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection3.add(jScrollPaneShouhan2);
		jPanelCenter.add(jPanelSection3);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit per call; reading loads before the components are updated, writing
		// copies the components before saving, so the load and save must stay on either side of
		// the shared calls.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same key strings serve reading and writing, so a value is always restored under the
		// name it was saved with.
		dialogInit.updateIni(jRadioButtonStep1, "jRadioButtonStep1", isRead);
		dialogInit.updateIni(jRadioButtonStep2, "jRadioButtonStep2", isRead);
		dialogInit.updateIni(jTextFieldPercent, "jTextFieldPercent", isRead);
		dialogInit.updateIniListNameAny(jListRinpan1, "jListRinpan1", false, isRead);
		dialogInit.updateIniListNameAny(jListShouhan1, "jListShouhan1", false, isRead);
		dialogInit.updateIniListNameAny(jListShouhan2, "jListShouhan2", false, isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param fileNames 開いているシェープファイル名
	 */
	void initialize(String[] fileNames) {
		// Each call replaces the list contents, which also drops any earlier selection.
		jListRinpan1.setListData(fileNames);
		jListShouhan1.setListData(fileNames);
		jListShouhan2.setListData(fileNames);
		// 一覧ができてから、前回選んだファイルを名前で選び直す
		updateIni(true, null);
		// Cleared after the reload so every showing starts as not OK.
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
	 * 手順1 林班と小班から の場合true
	 * @return boolean
	 */
	boolean isStep1() {
		return jRadioButtonStep1.isSelected();
	}

	/**
	 * カバー率(%)
	 * @return double
	 */
	double getPercent() {
		// Parses the raw text; it is guaranteed positive only after OK has passed checkValid.
		return StringUtil.parseDouble(jTextFieldPercent.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The percentage is checked first whatever the step; only positivity is tested here.
		if (!SwingUtil.checkPositiveDouble(menuName, "カバー率(%)", jTextFieldPercent)) {
			return false;
		}
		// getSelectedIndex is -1 when nothing is picked; only the lists of the selected procedure
		// are required, so an empty list for the other procedure never blocks OK.
		if (jRadioButtonStep1.isSelected() && jListRinpan1.getSelectedIndex() < 0) {
			SwingUtil.doWarning(menuName, "手順1 林班のシェープを選択してください", this);
			return false;
		}
		if (jRadioButtonStep1.isSelected() && jListShouhan1.getSelectedIndex() < 0) {
			SwingUtil.doWarning(menuName, "手順1 小班のシェープを選択してください", this);
			return false;
		}
		if (jRadioButtonStep2.isSelected() && jListShouhan2.getSelectedIndex() < 0) {
			SwingUtil.doWarning(menuName, "手順2 小班のシェープを選択してください", this);
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the current size, so call it after pack; before pack the size is 0x0.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Moves the parent's top-left by half the size difference; e.g. a parent at (0, 0) sized
		// 1000x800 and a dialog of 500x700 give (250, 50).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamped so the right and bottom edges stay on screen and the top-left never goes below
		// 0, even for a dialog larger than the screen.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open with isOK unchanged; the defaults are saved before
		// the flag is set and the window disposed.
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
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
		// Loading a file replaces the step, the percentage and the three list selections together.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 手順1 林班のシェープ (選択した番号)
	 * @return int
	 */
	int getIndexRinpan1() {
		// -1 when nothing is selected; after OK with procedure 1 it is a valid index into the
		// names given to initialize.
		return jListRinpan1.getSelectedIndex();
	}

	/**
	 * 手順1 小班のシェープ (選択した番号)
	 * @return int
	 */
	int getIndexShouhan1() {
		return jListShouhan1.getSelectedIndex();
	}

	/**
	 * 手順2 小班のシェープ (選択した番号)
	 * @return int
	 */
	int getIndexShouhan2() {
		// -1 when nothing is selected; after OK with procedure 2 it is a valid index into the
		// names given to initialize.
		return jListShouhan2.getSelectedIndex();
	}
}
