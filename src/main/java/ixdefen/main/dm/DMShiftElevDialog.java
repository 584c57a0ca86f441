/*
 * Modal Swing dialog that collects the settings for shifting DM elevation values: a shift amount
 * in metres, whether to target everything or only chosen classification codes, and which element
 * kinds E1 to E7 to include. The constructor builds the components in jbInit and then calls
 * updateIni(true, null), which copies the default settings file into the components and creates
 * the ElemSelectDialog used for picking codes. OK validates the input, writes the screen back to
 * the default settings, sets isOK and disposes the dialog. After that the caller reads isOK and
 * the getters. The save and open buttons send a chosen file through the same updateIni path.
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
import javax.swing.JOptionPane;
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
import ixdefen.swing.ElemSelectDialog;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * DMの標高値移動ダイアログ
 *
 */
class DMShiftElevDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	// キーとなるパラメータ
	private int contourStep = 2;			// 等高線ステップ幅
	/**
	 * The 2D and 3D counts and the extended flag are handed to ElemSelectDialog when it is created
	 * in updateIni and again each time processSelectClassCode opens it.
	 */
	private int[] count2D;					// 2次元要素数
	private int[] count3D;					// 3次元要素数
	private boolean isExtendDm;				// 拡張DMかどうか
	/**
	 * Becomes true only in processOk after checkValid passes; cancel and initialize set it back to
	 * false.
	 */
	private boolean isOK = false;			// 確定状態

	private JFrame jFrame;					// 親フレーム
	private AppMediator appMediator;		// メディエータ
	private ElemSelectDialog elemSelectDialog;	// 分類コード選択ダイアログ

	private final JTextField jTextFieldShiftValue = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final ButtonGroup buttonGroupTarget = new ButtonGroup();
	private final JPanel jPanelShiftValue = new JPanel();
	private final JLabel jLabelPostValue = new JLabel();
	private final JButton jButtonSelectObject = new JButton();
	private final JPanel jPanelTarget = new JPanel();
	private final JRadioButton jRadioButtonTargetSelect = new JRadioButton();
	private final JRadioButton jRadioButtonTargetAll = new JRadioButton();
	private final javax.swing.border.TitledBorder titledBorderTarget = new TitledBorder("");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel label = new JLabel("");
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelElemment = new JPanel();
	private final JCheckBox jCheckBoxElementE1 = new JCheckBox("E1 面");
	private final JCheckBox jCheckBoxElementE2 = new JCheckBox("E2 線");
	private final JCheckBox jCheckBoxElementE3 = new JCheckBox("E3 円");
	private final JCheckBox jCheckBoxElementE4 = new JCheckBox("E4 円弧");
	private final JCheckBox jCheckBoxElementE5 = new JCheckBox("E5 点");
	private final JCheckBox jCheckBoxElementE6 = new JCheckBox("E6 方向");
	private final JCheckBox jCheckBoxElementE7 = new JCheckBox("E7 注記");

	/**
	 * コンストラクタ
	 */
	DMShiftElevDialog(String title, int[] count2D, int[] count3D, boolean isExtendDm, 
			JFrame jFrame, AppMediator appMediator) {
		super();
		setTitle(title);
		this.count2D = count2D;
		this.count3D = count3D;
		this.isExtendDm = isExtendDm;
		this.jFrame = jFrame;
		this.appMediator = appMediator;

		try {
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// This also creates elemSelectDialog, which processSelectClassCode and getSelectedCodes
		// rely on.
		updateIni(true, null);	// 設定ファイル→画面
	}

	/**
	 * コンポーネント初期化
	 */
	private void jbInit() throws Exception {
		jPanelShiftValue.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "標高値の移動量", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Default shown until the settings read in updateIni supply a value under
		// "jTextFieldShiftValue".
		jTextFieldShiftValue.setText("4.0");
		jTextFieldShiftValue.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelPostValue.setText("ｍ");
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setModal(true);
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
		jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
		// Disabled at start because "all" is the selected radio; updateEnabled turns it on
		// whenever the select radio is chosen.
		jButtonSelectObject.setEnabled(false);
		jButtonSelectObject.setMinimumSize(new Dimension(67, 25));
		jButtonSelectObject.setPreferredSize(new Dimension(67, 25));
		jButtonSelectObject.setText("選択...");
		jButtonSelectObject.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectClassCode();
			}
		});
		jRadioButtonTargetSelect.setText("分類コードで指定");
		jRadioButtonTargetSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonTargetAll.setSelected(true);
		jRadioButtonTargetAll.setText("すべて");
		jRadioButtonTargetAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		titledBorderTarget.setTitle("対象");
		// Grouping makes selecting one radio deselect the other, so isTargetAll and the select
		// radio never both report true.
		buttonGroupTarget.add(jRadioButtonTargetAll);
		buttonGroupTarget.add(jRadioButtonTargetSelect);
		jPanelTarget.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));

		// Two columns with as many rows as needed; the empty label fills the cell beside "all" so
		// the select button sits next to the select radio.
		jPanelTarget.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelTarget.add(jRadioButtonTargetAll);
		jPanelTarget.add(label);
		jPanelTarget.add(jRadioButtonTargetSelect);
		jPanelTarget.add(jButtonSelectObject);

		jPanelShiftValue.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelShiftValue.add(jTextFieldShiftValue);
		jPanelShiftValue.add(jLabelPostValue);

		jPanelCenter.setLayout(new BorderLayout(0, 0));
		jPanelCenter.add(jPanelTarget, BorderLayout.NORTH);
		jPanelCenter.add(jPanelShiftValue, BorderLayout.SOUTH);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelElemment.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The element panel fills the centre of jPanelCenter, between the target panel (north) and
		// the shift value panel (south).
		jPanelCenter.add(jPanelElemment, BorderLayout.CENTER);
		// Seven rows and zero columns, so GridLayout derives one column and each check box gets
		// its own row.
		jPanelElemment.setLayout(new GridLayout(7, 0, 0, 0));
		// Every element kind starts checked; saved settings may clear some in updateIni.
		jCheckBoxElementE1.setSelected(true);
		jPanelElemment.add(jCheckBoxElementE1);
		jCheckBoxElementE2.setSelected(true);
		jPanelElemment.add(jCheckBoxElementE2);
		jCheckBoxElementE3.setSelected(true);
		jPanelElemment.add(jCheckBoxElementE3);
		jCheckBoxElementE4.setSelected(true);
		jPanelElemment.add(jCheckBoxElementE4);
		jCheckBoxElementE5.setSelected(true);
		jPanelElemment.add(jCheckBoxElementE5);
		jCheckBoxElementE6.setSelected(true);
		jPanelElemment.add(jCheckBoxElementE6);
		jCheckBoxElementE7.setSelected(true);
		jPanelElemment.add(jCheckBoxElementE7);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				DialogHelp.processHelp("DMShiftElevDialog");		// help keyword
			}
		});
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitSave.setText("設定を保存");
		jPanelSouth.add(jButtonInitSave);
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				processInitOpen();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * 設定更新（設定→画面／画面→設定）
	 */
	private void updateIni(boolean isDefault, File file) {
		// The DialogInit instance is built from the dialog title, the same title passed to the
		// file choosers and ElemSelectDialog.
		DialogInit dialogInit = new DialogInit(getTitle());
		// 設定読込(画面変更前に)
		if (isDefault) {
			if (file == null) { dialogInit.readFile(); }
			else { dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport()); }
		}
		// isDefault true copies settings to the screen, false copies the screen to settings. The
		// radio overloads take no key name, unlike the text field and check boxes.
		dialogInit.updateIni(jRadioButtonTargetAll, isDefault);
		dialogInit.updateIni(jRadioButtonTargetSelect, isDefault);
		dialogInit.updateIni(jTextFieldShiftValue, 				"jTextFieldShiftValue", isDefault);
		dialogInit.updateIni(jCheckBoxElementE1, 				"jCheckBoxElementE1", isDefault);
		dialogInit.updateIni(jCheckBoxElementE2, 				"jCheckBoxElementE2", isDefault);
		dialogInit.updateIni(jCheckBoxElementE3, 				"jCheckBoxElementE3", isDefault);
		dialogInit.updateIni(jCheckBoxElementE4, 				"jCheckBoxElementE4", isDefault);
		dialogInit.updateIni(jCheckBoxElementE5, 				"jCheckBoxElementE5", isDefault);
		dialogInit.updateIni(jCheckBoxElementE6, 				"jCheckBoxElementE6", isDefault);
		dialogInit.updateIni(jCheckBoxElementE7, 				"jCheckBoxElementE7", isDefault);
		// 保存
		if (!isDefault) {
			// 設定保存(画面値変更後)
			boolean[] selectedCodes = new boolean[10000];
			// getSelectedCodes fills the 10000-entry array and returns the count; when it returns
			// 0, no "DM" entry is written in this call.
			if (getSelectedCodes(selectedCodes) > 0) {
				dialogInit.updateIni(selectedCodes, "DM", isDefault);
			}
			// Writing comes after all component values were pushed into dialogInit above, so the
			// saved file matches the current screen.
			if (file == null) { dialogInit.saveFile(); }
			else { dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport()); }
		// 読込
		} else {
			// 保存済みの選択コードを読込
			boolean[] selectedCodes = new boolean[10000];
			// Saved "DM" flags are read into a fresh array that seeds a new selection dialog.
			// Every load, including opening a file, replaces the previous ElemSelectDialog and its
			// selection.
			dialogInit.updateIni(selectedCodes, "DM", true);
			// 選択画面
			elemSelectDialog = new ElemSelectDialog(3, getTitle());
			elemSelectDialog.initialize(count2D, count3D, selectedCodes, isExtendDm);
			elemSelectDialog.pack();
			elemSelectDialog.setLocationToCenter(jFrame);
			// Called after the radio values are restored so the select button's enabled state
			// matches the loaded radio.
			updateEnabled();
		}
	}

	/**
	 * ラジオボタンで選択可能／不可能のコンポーネントを 制御 
	 */
	private void updateEnabled() {
		// 選択
		jButtonSelectObject.setEnabled(jRadioButtonTargetSelect.isSelected());
	}
	
	/** 
	 * 前準備
	 * @param contourStep	等高線ステップ
	 * @param count2D		2次元要素数
	 * @param count3D		3次元要素数
	 * @param isExtendDm	拡張標高DMフラグ
	 */
	void initialize(int[] count2D, int[] count3D, boolean isExtendDm, int contourStep) {
		// 値保存
		isOK = false;
		// Only the stored values change; the existing selection dialog receives the new counts the
		// next time processSelectClassCode calls its initialize.
		this.count2D = count2D;
		this.count3D = count3D;
		this.isExtendDm = isExtendDm;
		this.contourStep = contourStep;
		// 状態初期化
		isOK = false;
	}

	// フィールド
	
	// 確定状態
	boolean isOK() { return isOK; }
	// ラジオボタン
	boolean isTargetAll()				{ return (jRadioButtonTargetAll.isSelected() ? true : false); }
	// 標高値移動量
	double getShiftValue() {
		// The text is read when this is called, so the value is whatever the field held when the
		// dialog closed.
		return StringUtil.parseDouble(jTextFieldShiftValue.getText());
	}
	// 分類コード配列
	int getSelectedCodes(boolean[] selectedCodes) {
		// Falls back to 0, leaving the array untouched, when no selection dialog exists.
		if (elemSelectDialog != null) { return elemSelectDialog.getSelectedCode(selectedCodes); }
		return 0;
	}
	// ２次元要素対象一覧
	boolean isElementE1()	{ return jCheckBoxElementE1.isSelected(); }
	boolean isElementE2()	{ return jCheckBoxElementE2.isSelected(); }
	boolean isElementE3()	{ return jCheckBoxElementE3.isSelected(); }
	boolean isElementE4()	{ return jCheckBoxElementE4.isSelected(); }
	boolean isElementE5()	{ return jCheckBoxElementE5.isSelected();}
	boolean isElementE6()	{ return jCheckBoxElementE6.isSelected(); }
	boolean isElementE7()	{ return jCheckBoxElementE7.isSelected(); }

	/**
	 * 入力チェック
	 */
	private boolean checkValid() {
		// 「分類で指定」時に分類が選択されているか
		if (jRadioButtonTargetSelect.isSelected() && elemSelectDialog.getSelectedCount() <= 0) {
			// Reached only with "select by code" chosen and a count of zero or less; "all" needs
			// no codes.
			String message = "分類コードが選択されていません";
			JOptionPane.showMessageDialog(jFrame, message, getTitle(), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * 分類コード選択
	 */
	private void processSelectClassCode() {
		// Logs and does nothing rather than opening a dialog that was never created.
		if (elemSelectDialog == null) { 
			ErrorLog.println("DMShiftElevDialog null elemSelectDialog");
			return;
		}
		// Current counts are passed again before showing, so values set through initialize take
		// effect here.
		elemSelectDialog.initialize(count2D, count3D, isExtendDm);
		elemSelectDialog.setVisible(true);
	}

	/**
	 * ダイアログを指定フレームの中央に配置
	 */
	void setLocationToCenter(JFrame frame) {
		// center of frame
		Dimension dialogSize 	= this.getSize();
		Dimension frameSize 	= frame.getSize();
		Dimension screenSize 	= this.getToolkit().getScreenSize();
		Point location 			= frame.getLocation();
		// Centres on the frame. Example: frame at (100, 50) sized 800x600 and dialog 300x200 give
		// (100+250, 50+200) = (350, 250).
		location.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);

		// off screen check
		location.x = Math.max(0, Math.min(location.x, screenSize.width - this.getSize().width));
		location.y = Math.max(0, Math.min(location.y, screenSize.height - this.getSize().height));
		this.setLocation(location.x, location.y);
	}

	/**
	 * OK ボタンアクション
	 */
	private void processOk() {
		// 入力チェック
		if (!checkValid()) { return; }

		// Settings reach the default file only after validation passes, and before isOK is set and
		// the dialog is disposed.
		updateIni(false, null);
		isOK = true;
		dispose();
	}
	
	/**
	 * キャンセル ボタンアクション
	 */
	private void processCancel() {
		// false tells the caller to ignore the component values even though they stay readable
		// after dispose.
		isOK = false;
		dispose();
	}

	/**
	 * 設定保存 ボタンアクション
	 */
	private void processInitSave() {
		// The chooser returns null when the user backs out, in which case nothing is written.
		File file = DialogInit.getFileSave(getTitle(), this);
		if (file != null) {
			// Saves the current screen to the chosen file while the dialog stays open; isOK is
			// left unchanged.
			updateIni(false, file);
		}
	}

	/**
	 * 設定開く ボタンアクション
	 */
	private void processInitOpen() {
		File file = DialogInit.getFileOpen(getTitle(), this);
		if (file != null) {
			// Loads the chosen file into the components and rebuilds the selection dialog with the
			// codes saved there.
			updateIni(true, file);
		}
	}

}
