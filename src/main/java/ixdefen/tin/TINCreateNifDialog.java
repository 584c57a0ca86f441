/*
 * Builds the settings dialog for creating a TIN from NIF data: whether to use all elements or only
 * chosen element codes, plus two creation options. The constructor lays out the components, packs,
 * and then reads the saved settings into the radio buttons and check boxes. The caller fills the
 * code list with initialize, shows the dialog, and after it closes reads isOK, isAll,
 * getSelectedValues and getOptions. updateEnabled keeps the code list and the flat option usable
 * only while their controlling choice is on, and OK writes the settings back before closing.
 */
package ixdefen.tin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.SimpleReport;

/**
 * NIF のデータから TIN を作るときの設定ダイアログ。参照する要素コードを選ぶ
 */
public class TINCreateNifDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Passed to DialogInit together with the dialog name to select where settings are read and
	 * written, both at construction and from the save/open buttons.
	 */
	private String menuName;
	/**
	 * True only after OK passes its check. initialize and Cancel reset it to false.
	 */
	private boolean isOK;

	private final JRadioButton jRadioButtonAll = new JRadioButton("全ての要素");
	private final JRadioButton jRadioButtonSelect = new JRadioButton("選択した要素コード");
	private final ButtonGroup buttonGroupObject = new ButtonGroup();
	private final JList jListCode = new JList();
	private final JCheckBox jCheckBoxSegment = new JCheckBox("線分を三角形の辺にする");
	private final JCheckBox jCheckBoxFlat = new JCheckBox("水平な三角形を少なくする");
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * @param frame 親のフレーム
	 * @param title ダイアログのタイトル
	 * @param modal モーダルなら true
	 * @param menuName メニュー名(設定のキー)
	 */
	public TINCreateNifDialog(JFrame frame, String title, boolean modal, String menuName) {
		super(frame, title, modal);
		this.menuName = menuName;
		// A layout failure is only printed, so the dialog is still created and the saved settings
		// are still read.
		try {
			jbInit();
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// This runs after layout so that the loaded values overwrite the defaults set in jbInit.
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		JPanel jPanelObject = new JPanel(new BorderLayout());
		jPanelObject.setBorder(new TitledBorder(null, "参照する要素", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		JPanel jPanelRadio = new JPanel(new GridLayout(0, 2));
		// Grouping makes the two radio buttons mutually exclusive. All is the default until the
		// settings are read.
		buttonGroupObject.add(jRadioButtonAll);
		buttonGroupObject.add(jRadioButtonSelect);
		jRadioButtonAll.setSelected(true);
		jPanelRadio.add(jRadioButtonAll);
		jPanelRadio.add(jRadioButtonSelect);
		// Switching between All and Select enables or disables the code list.
		jRadioButtonAll.addActionListener(e -> updateEnabled());
		jRadioButtonSelect.addActionListener(e -> updateEnabled());
		JScrollPane jScrollPane = new JScrollPane(jListCode);
		jScrollPane.setPreferredSize(new Dimension(200, 160));
		jPanelObject.add(jPanelRadio, BorderLayout.NORTH);
		jPanelObject.add(jScrollPane, BorderLayout.CENTER);
		JPanel jPanelOption = new JPanel(new GridLayout(0, 1));
		jPanelOption.setBorder(new TitledBorder(null, "作成方法", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Segment starts checked. Unchecking it disables the flat option through updateEnabled.
		jCheckBoxSegment.setSelected(true);
		jPanelOption.add(jCheckBoxSegment);
		jPanelOption.add(jCheckBoxFlat);
		jCheckBoxSegment.addActionListener(e -> updateEnabled());
		JPanel jPanelCenter = new JPanel(new BorderLayout());
		jPanelCenter.add(jPanelObject, BorderLayout.CENTER);
		jPanelCenter.add(jPanelOption, BorderLayout.SOUTH);

		JPanel jPanelSouth = new JPanel();
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jButtonOK.addActionListener(e -> processButtonOk());
		jButtonCancel.addActionListener(e -> processButtonCancel());
		jButtonInitSave.addActionListener(e -> processButtonInitSave());
		jButtonInitOpen.addActionListener(e -> processButtonInitOpen());
		jButtonHelp.addActionListener((ActionEvent e) -> DialogHelp.processHelp("TINCreateNifDialog"));
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	private void updateIni(boolean isRead, File file) {
		// A new DialogInit is created per call, keyed by menuName and this dialog's name.
		DialogInit dialogInit = new DialogInit(menuName, "TINCreateNifDialog");
		if (isRead) {
			if (file == null) dialogInit.readFile();
			else dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
		}
		// The same calls serve both directions: when reading, each control takes its stored value;
		// otherwise its current state is stored. The codes selected in the list are not among the
		// stored values.
		dialogInit.updateIni(jRadioButtonAll, "jRadioButtonAll", isRead);
		dialogInit.updateIni(jRadioButtonSelect, "jRadioButtonSelect", isRead);
		dialogInit.updateIni(jCheckBoxSegment, "jCheckBoxSegment", isRead);
		dialogInit.updateIni(jCheckBoxFlat, "jCheckBoxFlat", isRead);
		if (!isRead) {
			if (file == null) dialogInit.saveFile();
			else dialogInit.saveFile(file.getAbsolutePath(), new SimpleReport());
		} else {
			// After a read, enablement must follow the loaded selections. For example, a loaded
			// unchecked Segment disables Flat.
			updateEnabled();
		}
	}

	private void updateEnabled() {
		jCheckBoxFlat.setEnabled(jCheckBoxSegment.isSelected());
		jListCode.setEnabled(jRadioButtonSelect.isSelected());
	}

	/**
	 * 初期化
	 * @param codes 選べる要素コード(文字列)
	 */
	public void initialize(Object[] codes) {
		isOK = false;
		// Replacing the list data clears any previous selection, so OK with Select chosen warns
		// until a code is picked.
		jListCode.setListData(codes);
		updateEnabled();
	}

	public boolean isOK() {
		return isOK;
	}

	/**
	 * TINの作成オプション(1:線分を辺に 2:水平を減らす)
	 */
	public void getOptions(TINCreateInfo info) {
		info.setOption(TINCreateInfo.OPT_SEGMENT_TO_SIDE, jCheckBoxSegment.isSelected());
		// Flat counts only while it is enabled, so it reports off whenever Segment is unchecked,
		// even if its box stays ticked.
		info.setOption(TINCreateInfo.OPT_FLAT_RIDGE, jCheckBoxFlat.isEnabled() && jCheckBoxFlat.isSelected());
	}

	/**
	 * 全ての要素を参照するか
	 */
	public boolean isAll() {
		return jRadioButtonAll.isSelected();
	}

	/**
	 * 選択した要素コード(文字列)
	 */
	public Object[] getSelectedValues() {
		// Returns the selected codes in list order, or an empty array when none is chosen.
		return jListCode.getSelectedValuesList().toArray();
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 */
	public void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point point = parent.getLocation();
		// Offsets the parent's top-left corner by half the size difference. For example, an
		// 800x600 parent at (100,50) and a 400x300 dialog give (300,200).
		point.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps the position so the dialog stays on screen. When the dialog is wider than the
		// screen, the max with 0 wins and the dialog starts at the left edge.
		point.x = Math.max(0, Math.min(point.x, dimScreen.width - dimMy.width));
		point.y = Math.max(0, Math.min(point.y, dimScreen.height - dimMy.height));
		setLocation(point.x, point.y);
	}

	private void processButtonOk() {
		// If Select is chosen with no code picked, a warning is shown and the dialog stays open,
		// with isOK unchanged.
		if (jRadioButtonSelect.isSelected() && jListCode.getSelectedIndex() < 0) {
			JOptionPane.showMessageDialog(this, "要素コードが選択されていません", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// The settings are saved to the default file before closing. Cancel saves nothing.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// Writes to the chosen file instead of the default one, and the dialog stays open.
		if (file != null) updateIni(false, file);
	}

	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Loading from the chosen file also re-runs updateEnabled. The code list selection is left
		// as it was.
		if (file != null) updateIni(true, file);
	}
}
