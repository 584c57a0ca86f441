/*
 * Collects the inputs for a run that sets areas on new sub-compartment shapefiles from an old one.
 * The inputs are several new shapefiles, exactly one old shapefile, five processing switches, an
 * overlap ratio, and optional check CSV and check shapefile paths. The caller calls initialize
 * with the open file names, shows the modal dialog, and after it closes reads isOK and the
 * getters. Every control is read from and written to settings through DialogInit under the
 * ForestMiyazakiSetAreaRecordAction key. Reading happens at construction and in initialize,
 * writing on a valid OK, and both are available against a chosen file through the two settings
 * buttons.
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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 施業履歴面積更新 の ダイアログ
 */
class ForestMiyazakiSetAreaRecordDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	/**
	 * Used for the land report passed with file-based settings and for the parent frame of the CSV
	 * and shapefile pickers.
	 */
	private AppMediator appMediator;

	/**
	 * Set true only when OK passes checkValid and the settings have been saved. Cancel and
	 * initialize reset it to false.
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
	private final JPanel jPanelSection1 = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxMatchAttribute = new JCheckBox("属性の一致する旧小班だけを参照する");
	private final JCheckBox jCheckBoxTo100Percent = new JCheckBox("旧小班の面積の合計を100%にする");
	private final JCheckBox jCheckBoxUpdateArea0 = new JCheckBox("01面積を設定する");
	private final JCheckBox jCheckBoxUpdateArea1 = new JCheckBox("施業履歴の面積を設定する");
	private final JCheckBox jCheckBoxFewerDataSetPart = new JCheckBox("施業履歴の組を少なくまとめる");
	/**
	 * Holds the overlap ratio as text. getAreaRatio parses it, and checkValid only requires it to
	 * pass SwingUtil.checkPositiveDouble.
	 */
	private final JTextField jTextFieldAreaRatio = new JTextField();
	private final JPanel jPanelAreaRatio = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	/**
	 * Left empty, this field means no check CSV, as the section title states. The text is handed
	 * to the caller unchanged.
	 */
	private final JTextField jTextFieldCsvCheck = new JTextField();
	private final JButton jButtonCsvCheck = new JButton("選択...");
	private final JPanel jPanelCsvCheck = new JPanel();
	private final JTextField jTextFieldShpCheck = new JTextField();
	private final JButton jButtonShpCheck = new JButton("選択...");
	private final JPanel jPanelShpCheck = new JPanel();
	/**
	 * The new and old lists show the same fileNames in the same order, so both return indices into
	 * that one array.
	 */
	private final JList<String> jListShouhanNew = new JList<String>();
	private final JScrollPane jScrollPaneShouhanNew = new JScrollPane(jListShouhanNew);
	private final JList<String> jListShouhanOld = new JList<String>();
	private final JScrollPane jScrollPaneShouhanOld = new JScrollPane(jListShouhanOld);

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	ForestMiyazakiSetAreaRecordDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = "ForestMiyazakiSetAreaRecordAction";
		this.appMediator = appMediator;
		// Errors while building the controls are printed and not rethrown, so the constructor
		// still reads settings and packs.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Both lists are still empty here, so only the check boxes and text fields can be restored
		// now. List selections come back in initialize.
		updateIni(true, null);
		// Packing gives the window the real size that setLocationToCenter needs.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		setModal(true);
		// Several new shapefiles can be chosen at once, but the old list below allows only one.
		// checkValid and the getters follow this split.
		jListShouhanNew.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jListShouhanNew.setVisibleRowCount(4);
		jListShouhanOld.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jListShouhanOld.setVisibleRowCount(4);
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
				DialogHelp.processHelp("ForestMiyazakiSetAreaRecordDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelSection0.setBorder(new TitledBorder(null, "新小班のシェープ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jScrollPaneShouhanNew);
		jPanelCenter.add(jPanelSection0);
		jPanelSection1.setBorder(new TitledBorder(null, "旧小班のシェープ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jScrollPaneShouhanOld);
		jPanelCenter.add(jPanelSection1);
		// Both area switches start ticked, but the constructor's later settings read may replace
		// these defaults.
		jCheckBoxUpdateArea0.setSelected(true);
		jCheckBoxUpdateArea1.setSelected(true);
		jPanelAreaRatio.setLayout(new BorderLayout(0, 0));
		jPanelAreaRatio.add(new JLabel("重なりとみなす面積の比率(0-1) "), BorderLayout.WEST);
		jPanelAreaRatio.add(jTextFieldAreaRatio, BorderLayout.CENTER);
		// The default ratio 0.5 is shown until a stored value replaces it.
		jTextFieldAreaRatio.setText("0.5");
		jPanelSection2.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows: the five switches and, last, the ratio row.
		jPanelSection2.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection2.add(jCheckBoxMatchAttribute);
		jPanelSection2.add(jCheckBoxTo100Percent);
		jPanelSection2.add(jCheckBoxUpdateArea0);
		jPanelSection2.add(jCheckBoxUpdateArea1);
		jPanelSection2.add(jCheckBoxFewerDataSetPart);
		jPanelSection2.add(jPanelAreaRatio);
		jPanelCenter.add(jPanelSection2);
		jPanelCsvCheck.setLayout(new BorderLayout(0, 0));
		jPanelCsvCheck.add(new JLabel("確認CSV "), BorderLayout.WEST);
		jPanelCsvCheck.add(jTextFieldCsvCheck, BorderLayout.CENTER);
		jPanelCsvCheck.add(jButtonCsvCheck, BorderLayout.EAST);
		jButtonCsvCheck.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser is parented to the mediator's land frame rather than to this dialog,
				// and it fills jTextFieldCsvCheck with the chosen path.
				DialogSave.selectSaveCsv(true, jTextFieldCsvCheck, 0, appMediator.getLandFrame());
			}
		});
		jPanelShpCheck.setLayout(new BorderLayout(0, 0));
		jPanelShpCheck.add(new JLabel("確認シェープ "), BorderLayout.WEST);
		jPanelShpCheck.add(jTextFieldShpCheck, BorderLayout.CENTER);
		jPanelShpCheck.add(jButtonShpCheck, BorderLayout.EAST);
		jButtonShpCheck.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Works like the CSV chooser above, but fills the check shapefile field.
				DialogSave.selectSaveShp(true, jTextFieldShpCheck, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection3.setBorder(new TitledBorder(null, "確認用の出力 (空白なら出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection3.add(jPanelCsvCheck);
		jPanelSection3.add(jPanelShpCheck);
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
		// A new DialogInit is made on each call. The file argument decides between the default
		// settings store and a chosen file read or written with the mediator's land report.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key name must match between reading and writing. Renaming one stops older saved
		// values from being found.
		dialogInit.updateIni(jCheckBoxMatchAttribute, "jCheckBoxMatchAttribute", isRead);
		dialogInit.updateIni(jCheckBoxTo100Percent, "jCheckBoxTo100Percent", isRead);
		dialogInit.updateIni(jCheckBoxUpdateArea0, "jCheckBoxUpdateArea0", isRead);
		dialogInit.updateIni(jCheckBoxUpdateArea1, "jCheckBoxUpdateArea1", isRead);
		dialogInit.updateIni(jCheckBoxFewerDataSetPart, "jCheckBoxFewerDataSetPart", isRead);
		dialogInit.updateIni(jTextFieldAreaRatio, "jTextFieldAreaRatio", isRead);
		dialogInit.updateIni(jTextFieldCsvCheck, "jTextFieldCsvCheck", isRead);
		dialogInit.updateIni(jTextFieldShpCheck, "jTextFieldShpCheck", isRead);
		// The list entries come last. Their outcome depends on the rows the lists hold when the
		// call runs.
		dialogInit.updateIniListNameAny(jListShouhanNew, "jListShouhanNew", false, isRead);
		dialogInit.updateIniListNameAny(jListShouhanOld, "jListShouhanOld", false, isRead);
		// Saving waits until every control has been passed in, so the stored record covers the
		// whole form.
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
		// Both lists get the same array. Setting new data drops any earlier selection before the
		// read below restores one.
		jListShouhanNew.setListData(fileNames);
		jListShouhanOld.setListData(fileNames);
		// 一覧ができてから、前回選んだファイルを名前で選び直す
		updateIni(true, null);
		// Cleared after the read so that a previous OK does not carry over into this showing.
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
	 * 属性の一致する旧小班だけを参照する の場合true
	 * @return boolean
	 */
	boolean isMatchAttribute() {
		return jCheckBoxMatchAttribute.isSelected();
	}

	/**
	 * 旧小班の面積の合計を100%にする の場合true
	 * @return boolean
	 */
	boolean isTo100Percent() {
		return jCheckBoxTo100Percent.isSelected();
	}

	/**
	 * 01面積を設定する の場合true
	 * @return boolean
	 */
	boolean isUpdateArea0() {
		return jCheckBoxUpdateArea0.isSelected();
	}

	/**
	 * 施業履歴の面積を設定する の場合true
	 * @return boolean
	 */
	boolean isUpdateArea1() {
		return jCheckBoxUpdateArea1.isSelected();
	}

	/**
	 * 施業履歴の組を少なくまとめる の場合true
	 * @return boolean
	 */
	boolean isFewerDataSetPart() {
		return jCheckBoxFewerDataSetPart.isSelected();
	}

	/**
	 * 重なりとみなす面積の比率(0-1)
	 * @return double
	 */
	double getAreaRatio() {
		// Only meaningful after OK, because the text is validated only at that point.
		return StringUtil.parseDouble(jTextFieldAreaRatio.getText());
	}

	/**
	 * 確認CSV
	 * @return String
	 */
	String getCsvCheck() {
		// An empty string is returned as is; the caller treats it as no check CSV.
		return jTextFieldCsvCheck.getText();
	}

	/**
	 * 確認シェープ
	 * @return String
	 */
	String getShpCheck() {
		return jTextFieldShpCheck.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The ratio is checked first. If it fails, neither list is examined and the dialog stays
		// open.
		if (!SwingUtil.checkPositiveDouble(menuName, "重なりとみなす面積の比率(0-1)", jTextFieldAreaRatio)) {
			return false;
		}
		// At least one new shapefile must be chosen.
		if (jListShouhanNew.getSelectedIndices().length == 0) {
			SwingUtil.doWarning(menuName, "新小班のシェープを選択してください", this);
			return false;
		}
		// getSelectedIndex is -1 when nothing is chosen, so this requires exactly one old
		// shapefile.
		if (jListShouhanOld.getSelectedIndex() < 0) {
			SwingUtil.doWarning(menuName, "旧小班のシェープを選択してください", this);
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
		// Centres on the parent. Example: a parent at (0,0) sized 1000x800 with a 500x600 dialog
		// gives (250,100).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog fully on screen. On a 1280-wide screen, a 500-wide dialog whose
		// computed x is 900 is pulled back to 780, and a negative result becomes 0.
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
		// Saving comes before setting the flag and closing, and happens only after validation. An
		// invalid form never reaches the settings.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved on cancel, so the next read brings back the last saved values.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			// No write happens when the picker gives back no file.
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Values from the file are applied straight to the controls. List selections are
			// matched against the names listed right now.
			updateIni(true, file);
		}
	}

	/**
	 * 新小班のシェープ (選択した番号の配列)
	 * @return int[]
	 */
	int[] getIndexShouhanNew() {
		// Row indices in increasing order, each an index into the fileNames array given to
		// initialize.
		return jListShouhanNew.getSelectedIndices();
	}

	/**
	 * 旧小班のシェープ (選択した番号)
	 * @return int
	 */
	int getIndexShouhanOld() {
		// The single old row index. After a valid OK it is never negative.
		return jListShouhanOld.getSelectedIndex();
	}
}
