/*
 * Collects the settings for a shapefile intersection check in a modal dialog and hands them to the
 * caller through package-level getters. The target is either the shapefiles currently open in the
 * application mediator or the .shp files of a chosen folder. listupFileName fills the file list
 * from whichever source the radio buttons select. OK validates the inputs, writes them to the
 * default ini settings and sets isOK before disposing, while Cancel only clears isOK. A caller is
 * expected to call initialize before showing the dialog, then read isOK and the getters after the
 * modal display returns; settings can also be saved to or loaded from a user-chosen file.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.file.shp.SHPData;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Chk;
import ixdefen.util.LastFolder;
import ixdefen.util.StringUtil;

/**
 * シェープファイル交差チェックの設定ダイアログ。
 */
class SHPIntersectionCheckDialog extends JDialog {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** ダイアログのタイトル */
	private String title;

	/** アプリメディエータ */
	private AppMediator appMediator;

	/** 確定されたかどうか */
	private boolean isOK;

	/** {@link #jButtonInput}に対応するファイルチューザ */
	private JFileChooser jFileChooserInput;

	/**
	 * listupFileName fills this list with bare file names, without folder paths, so a folder-mode
	 * caller joins each name with getInputFolderName.
	 */
	private final JList jListFileName = new JList();
	private final JTextField jTextFieldInput = new JTextField();
	private final JTextField jTextFieldTolerance = new JTextField();
	private final JTextField jTextFieldOkListCsv = new JTextField();

	/**
	 * コンストラクタ。
	 * @param title ダイアログタイトル
	 * @param appMediator アプリメディエータ
	 */
	SHPIntersectionCheckDialog(String title, AppMediator appMediator) {

		// The title is also kept in a field, which processInitSave and processInitOpen pass to the
		// settings file choosers, while validation messages take it from getTitle().
		setTitle(title);
		this.title = title;
		this.appMediator = appMediator;

		// Components declared at the end of the class already exist here, because field
		// initialisers run before the constructor body. An exception from jbInit is only printed,
		// so construction still completes, possibly with a partly built layout.
		try {
			jbInit();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		// Runs after jbInit and so replaces the SINGLE_SELECTION mode set there; the list ends up
		// accepting several ranges of files, all of which getFileName returns.
		jListFileName.getSelectionModel().setSelectionMode(
				ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}
	/**
	 * コンポーネント初期化。
	 * @throws Exception
	 */
	private void jbInit() throws Exception {

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}});

		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}});

		// Being modal, setVisible(true) blocks the caller until OK or Cancel disposes the dialog,
		// after which isOK and the getters are read.
		this.setModal(true);
		jPanelCenterMain.setLayout(borderLayout1);

		jPanelInput.setLayout(borderLayout6);
		jTextFieldInput.setHorizontalAlignment(SwingConstants.RIGHT);

		jButtonInput.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The list is rebuilt even when the chooser is cancelled, using whatever text the
				// folder field then holds.
				selectInput();
				listupFileName();
			}});
		jButtonInput.setText("選択...");

		jPanelTarget.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelTarget.setLayout(gridLayout1);
		// Opened files is the default target; the button group added further down keeps exactly
		// one of the two radio buttons selected.
		jRadioButtonTargetOpened.setSelected(true);
		jRadioButtonTargetOpened.setText("開いているシェープファイル");
		jRadioButtonTargetOpened.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				updateEnabled();
				// Switching target rebuilds the list from the new source, and replacing the list
				// data drops any earlier selection.
				listupFileName();
			}});
		jRadioButtonTargetFolder.setText("フォルダ指定");
		jRadioButtonTargetFolder.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				updateEnabled();
				listupFileName();
			}});

		jPanelFileName.setBorder(new TitledBorder(null, "ファイル名", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFileName.setLayout(borderLayout2);
		jListFileName.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		jPanelCommon.setBorder(BorderFactory.createEtchedBorder());

		jLabelOkListCsv.setText("OKリストCSV");
		jPanelOkListCsv.setBorder(BorderFactory.createEtchedBorder());
		jPanelOkListCsv.setLayout(borderLayout9);
		jButtonOkListCsv.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				SwingUtil.selectCheckedListCsvOpen(jTextFieldOkListCsv);
			}
		});
		jButtonOkListCsv.setText("指定...");
		jTextFieldOkListCsv.setHorizontalAlignment(SwingConstants.RIGHT);

		jPanelProcess.setBorder(BorderFactory.createEtchedBorder());

		// In-file checking starts selected because checkValid refuses the case where neither
		// in-file nor between-file checking is chosen.
		jCheckBoxProcessSingle.setSelected(true);
		jCheckBoxProcessSingle.setText("ファイル内");
		jCheckBoxProcessMulti.setText("ファイル間");

		gridLayout1.setColumns(1);
		gridLayout1.setRows(3);

		jPanelCenterMain.setBorder(BorderFactory.createEtchedBorder());
		jPanelCenterSouth.setLayout(gridBagLayout3);

		jCheckBoxIgnoreUnvisible.setText("可視フラグ=0は対象外");
		jPanelCommon.setLayout(new GridLayout(0, 1, 0, 0));

		jCheckBoxEachType.setToolTipText("");
		jCheckBoxEachType.setText("[種別]毎にチェックする");
		jCheckBoxEachType.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}});

		jTextFieldTolerance.setHorizontalAlignment(SwingConstants.RIGHT);
		// The default tolerance is 0.01, in the metres named by the label to its right.
		jTextFieldTolerance.setText("0.01");
		jLabelRTolerance.setText("m");
		jPanelTolerance.setLayout(borderLayout3);
		jLabelLTolerance.setText("ポリゴンでの許容誤差");
		jPanelTolerance.add(jLabelLTolerance, BorderLayout.WEST);
		jPanelTolerance.add(jTextFieldTolerance, BorderLayout.CENTER);
		jPanelTolerance.add(jLabelRTolerance, BorderLayout.EAST);
		jPanelCommon.add(jPanelTolerance);

		jCheckBoxIgnoreVertex.setSelected(true);
		jCheckBoxIgnoreVertex.setText("交点がポリラインの頂点座標と同じ場合、除外する");
		jPanelCommon.add(jCheckBoxIgnoreVertex);
		jPanelCommon.add(jCheckBoxEachType);
		jPanelCommon.add(jCheckBoxIgnoreUnvisible);

		// The south grid bag stacks three panels in one column: process options in row 0, common
		// options in row 1 and the OK list CSV in row 2.
		jPanelCenterSouth.add(jPanelOkListCsv,
			 new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
			, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 4, 4), 181, -1));
		jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
		jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);
		jPanelOkListCsv.add(jLabelOkListCsv, BorderLayout.WEST);
		jPanelCenterSouth.add(jPanelCommon,
			 new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
			,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 14), 0, 0));
		buttonGroupTarget.add(jRadioButtonTargetOpened);
		buttonGroupTarget.add(jRadioButtonTargetFolder);
		jPanelProcess.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelProcess.add(jCheckBoxProcessSingle);
		jPanelProcess.add(jCheckBoxProcessMulti);

		jPanelInput.add(jButtonInput, BorderLayout.EAST);
		jPanelInput.add(jTextFieldInput, BorderLayout.CENTER);

		jScrollPaneFileName.setViewportView(jListFileName);
		jPanelFileName.add(jScrollPaneFileName, BorderLayout.CENTER);

		jPanelTarget.add(jRadioButtonTargetOpened, null);
		jPanelTarget.add(jRadioButtonTargetFolder, null);
		jPanelTarget.add(jPanelInput, null);

		jPanelCenterSouth.add(jPanelProcess,
		 	 new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
			,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 0, 0, 237), 6, 1));

		jPanelCenterMain.add(jPanelTarget, BorderLayout.NORTH);
		jPanelCenterMain.add(jPanelFileName, BorderLayout.CENTER);
		jPanelCenterMain.add(jPanelCenterSouth, BorderLayout.SOUTH);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		getContentPane().add(jPanelCenterMain, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}});
		jButtonInitSave.setText("設定を保存");
		jPanelSouth.add(jButtonInitSave);

		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}});
		jButtonInitOpen.setText("設定を開く");
		jPanelSouth.add(jButtonInitOpen);

		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("SHPIntersectionCheckDialog");
			}});
		jPanelSouth.add(jButtonHelp);
	}
	/**
	 * 設定情報をiniファイルから読込、または保存する。
	 * @param read 読込の場合true、保存の場合false
	 * @param file 対象ファイル。nullの場合は既定のiniファイル
	 */
	void updateIni(boolean read, File file) {

		// One sequence of updateIni calls serves both directions: the read flag decides whether
		// values flow from the loaded settings into the components or from the components into the
		// settings. Loading therefore has to happen before the sequence, and saving after it.
		DialogInit init = new DialogInit(getTitle());

		if (read) {
			if (file == null) {
				init.readFile();
			}
			else {
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		init.updateIni(jRadioButtonTargetOpened, read);
		init.updateIni(jRadioButtonTargetFolder, read);
		init.updateIni(jTextFieldInput, "入力フォルダ", read);
		init.updateIniListNameAny(jListFileName, "jListFileName", false, read);
		init.updateIni(jCheckBoxProcessSingle, read);
		init.updateIni(jCheckBoxProcessMulti, read);
		// The tolerance and OK-list entries use their label texts as keys, so changing either
		// label's wording also changes the key under which the value is stored.
		init.updateIni(jTextFieldTolerance, jLabelLTolerance.getText(), read);
		init.updateIni(jCheckBoxIgnoreVertex, read);
		init.updateIni(jCheckBoxEachType, read);
		init.updateIni(jCheckBoxIgnoreUnvisible, read);
		init.updateIni(jTextFieldOkListCsv, jLabelOkListCsv.getText(), read);

		if (!read) {
			if (file == null) {
				init.saveFile();
			}
			else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else {
			// 読込の場合、有効状態を更新
			updateEnabled();
		}
	}
	/**
	 * 有効フラグ更新。
	 */
	private void updateEnabled() {

		// The folder field and its chooser button are usable only in folder mode; opened-file mode
		// takes names from the mediator and ignores the field.
		jTextFieldInput.setEnabled(
				jRadioButtonTargetFolder.isSelected());

		jButtonInput.setEnabled(
				jRadioButtonTargetFolder.isSelected());
	}
	/**
	 * 初期表示用。
	 */
	void initialize() {
		// Clearing isOK stops an earlier confirmation from carrying over when the same dialog is
		// shown again. The list is reloaded because the open shapefiles or the folder contents may
		// have changed since the last showing.
		isOK = false;
		listupFileName();
	}
	/**
	 * @return isOK を戻します。
	 */
	boolean isOK() {
		return isOK;
	}
	/**
	 * @return 対象が開いているシェープファイルの場合、trueを返します。falseの場合、フォルダ指定です。
	 */
	boolean isTargetOpened() {
		return jRadioButtonTargetOpened.isSelected();
	}
	/**
	 * @return 入力フォルダ名を戻します。
	 */
	String getInputFolderName() {
		return jTextFieldInput.getText();
	}
	/**
	 * 選択されたファイル名を全て返します。
	 * @return 選択されたファイル名を戻します。
	 */
	String[] getFileName() {

		// getSelectedValues returns the selected items in ascending index order, matching the
		// order shown in the list.
		Object[] array = jListFileName.getSelectedValues();

		// No selection yields null rather than an empty array, and checkValid relies on that null
		// to report a missing choice.
		if (array == null || array.length == 0) {
			return null;
		}
		else {
			String[] names = new String[array.length];
			// arraycopy checks each element's type, which holds here because listupFileName only
			// ever supplies String arrays to the list.
			System.arraycopy(array, 0, names, 0, array.length);
			return names;
		}
	}
	/**
	 * ファイル内処理を行うかを戻します。
	 * @return ファイル内処理を行う場合、trueを返します。
	 */
	boolean isProcessSingle() {
		return jCheckBoxProcessSingle.isSelected();
	}
	/**
	 * ファイル間処理を行うかを戻します。
	 * @return ファイル間処理を行う場合、trueを返します。
	 */
	boolean isProcessMulti() {
		return jCheckBoxProcessMulti.isSelected();
	}
	/**
	 * 種別毎処理を行うかを戻します。
	 * @return 種別毎処理を行う場合は、trueを返します。
	 */
	boolean isEachType() {
		return jCheckBoxEachType.isSelected();
	}
	/**
	 * 交点がポリラインの頂点座標と同じ場合、無視するかを戻します。
	 * @return 同じ場合、無視する場合、trueを返します。
	 */
	boolean isIgnoreVertex() {
		return jCheckBoxIgnoreVertex.isSelected();
	}
	/**
	 * 可視フラグ＝0のものを無視するかを戻します。
	 * @return 無視する場合、trueを返します。
	 */
	boolean isIgnoreUnvisible() {
		return jCheckBoxIgnoreUnvisible.isSelected();
	}
	/**
	 * @return ポリゴンでの許容誤差を戻します。
	 */
	double getTolerance() {
		// The text is validated with SwingUtil.checkDouble only when OK is pressed, so the value
		// is meant to be read after a confirmed dialog.
		return StringUtil.parseDouble(jTextFieldTolerance.getText());
	}
	/**
	 * @return OKリストCSVファイル名を戻します。
	 */
	String getOkListCsv() {
		return jTextFieldOkListCsv.getText();
	}
	/**
	 * 入力項目のチェックを行います。
	 * @return 入力正常の場合、trueを戻します。
	 */
	private boolean checkValid() {

		// 入力フォルダ
		if (jRadioButtonTargetFolder.isSelected() &&
			!SwingUtil.checkString(getTitle(),
					jRadioButtonTargetFolder.getText(), jTextFieldInput)) {

			return false;
		}
		// Checks run in a fixed order (folder text in folder mode only, then file selection, then
		// process type, then tolerance), and the first failure shows one message and keeps the
		// dialog open.
		if (getFileName() == null) {

			JOptionPane.showMessageDialog(this, "ファイル名が選択されていません", getTitle(),
					JOptionPane.WARNING_MESSAGE);

			return false;
		}
		if (!jCheckBoxProcessSingle.isSelected() && !jCheckBoxProcessMulti.isSelected()) {

			JOptionPane.showMessageDialog(this, "ファイル内あるいはファイル間が選択されていません", getTitle(),
					JOptionPane.WARNING_MESSAGE);

			return false;
		}

		// ポリゴンでの許容誤差
		if (!SwingUtil.checkDouble(getTitle(),
				jLabelLTolerance.getText(), jTextFieldTolerance)) {

			return false;
		}
		return true;
	}
	/**
	 * 入力フォルダ・ボタン処理。
	 */
	private void selectInput() {

		// The chooser is created once and reused, so it keeps its directory between openings. Its
		// starting folder comes from LastFolder entry 200, and the chosen folder is written back
		// under the same number.
		if (jFileChooserInput == null) {
			jFileChooserInput = new JFileChooser();
			jFileChooserInput.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

			LastFolder.updateCurrentDirectory(jFileChooserInput, 200);
		}
		// Cancelling or closing the chooser leaves the folder field unchanged.
		if (jFileChooserInput.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = jFileChooserInput.getSelectedFile();
		if (file == null) {
			return;
		}
		LastFolder.setFolderName(file, 200, null);

		jTextFieldInput.setText(file.getAbsolutePath());
	}
	/**
	 * ファイル名リストアップ。
	 */
	private void listupFileName() {

		// Starting from an empty array means a missing source gives an empty list instead of stale
		// entries: no open shapefiles, a blank or non-existent folder, or a failed listing.
		String[] names = new String[0];

		if (jRadioButtonTargetOpened.isSelected()) {

			// 現在開いているSHPからリストアップ
			SHPData[] shp = appMediator.getShpDataArray();

			// One name per open SHPData, in the order of the mediator's array.
			if (shp != null) {
				names = new String[shp.length];
				for (int i = 0; i < shp.length; i++) {
					names[i] = shp[i].getFileName();
				}
			}
			Chk.wrt("SHPIntersectionCheckDialog::listupFileName open length=" + names.length);
		}
		else {

			String name = jTextFieldInput.getText();

			if (name != null && name.length() > 0) {

				File folder = new File(name);

				if (folder.exists() && folder.isDirectory()) {

					// listFiles returns null on an I/O error and gives no guaranteed order, so the
					// list follows whatever order the file system returns.
					File[] files = folder.listFiles();

					if (files != null) {
						ArrayList list = new ArrayList(files.length);

						for (int i = 0; i < files.length; i++) {

							// Subfolders are skipped; only regular files whose names
							// StringUtil.isSameExtension matches against shp are kept.
							if (files[i].isFile() &&
								StringUtil.isSameExtension(files[i].getName(), "shp")) {

								list.add(files[i]);
							}
						}

						int count = list.size();

						if (count > 0) {
							names = new String[count];

							for (int i = 0; i < count; i++) {

								names[i] = ((File)list.get(i)).getName();
							}
						}
					}
				}
			}

			Chk.wrt("SHPIntersectionCheckDialog::listupFileName folder length=" + names.length);
		}

		// setListData installs a new model, which clears any current selection, so the user has to
		// pick files again after each refresh.
		jListFileName.setListData(names);
	}
	/**
	 * ダイアログを親フレームの中央に移動します。
	 * @param parentFrame 親フレーム
	 */
	void setLocationToCenter(JFrame parentFrame) {
		// 大きさ取得
		Dimension dt = this.getSize();
		Dimension dp = parentFrame.getSize();

		Dimension dm = this.getToolkit().getScreenSize();	// モニタの大きさ

		// 位置取得
		Point p = parentFrame.getLocation();
		// Centres the dialog on the parent: a parent at (100, 50) sized 800x600 with a 400x300
		// dialog moves the point by (200, 150) to (300, 200).
		p.translate((dp.width-dt.width)/2,  (dp.height-dt.height)/2);

		// 位置補正
		p.x = Math.max(0, Math.min(p.x, dm.width  - this.getSize().width));
		p.y = Math.max(0, Math.min(p.y, dm.height - this.getSize().height));

		this.setLocation(p.x, p.y);
	}
	/**
	 * OKボタン押下時の処理を行います。
	 */
	private void processButtonOK() {

		// On invalid input the dialog stays open and nothing is saved.
		if (!checkValid()) {
			return;
		}

		// iniへの設定値反映
		updateIni(false, null);

		// isOK becomes true only after validation and the default ini save have both run.
		isOK = true;
		dispose();
	}
	/**
	 * Cancelボタン押下時の処理を行います。
	 */
	private void processButtonCancel() {

		// Cancel skips the ini save, so changes made in this showing are not written to the
		// default settings.
		isOK = false;
		dispose();
	}
	/**
	 * 設定保存ボタン押下時の処理を行います。
	 */
	private void processInitSave() {

		// 保存先ファイルを取得
		File file = DialogInit.getFileSave(title, this);
		// A null file means no save target was chosen, so nothing is written.
		if (file == null) {
			return;
		}
		updateIni(false, file);
	}
	/**
	 * 設定を開くボタン押下時の処理を行います。
	 */
	private void processInitOpen() {

		// 読込元ファイルを取得
		File file = DialogInit.getFileOpen(title, this);
		if (file == null) {
			return;
		}
		// Loading goes through updateIni, which also refreshes the enabled state for the restored
		// target radio buttons.
		updateIni(true, file);
	}
	//
	private final JPanel jPanelCenterMain = new JPanel();
	private final JScrollPane jScrollPaneFileName = new JScrollPane();
	/**
	 * Holds one column of three rows for the target panel: the two radio buttons and the folder
	 * input panel.
	 */
	private final GridLayout gridLayout1 = new GridLayout();
	private final JButton jButtonInput = new JButton();
	private final ButtonGroup buttonGroupTarget = new ButtonGroup();
	private final JRadioButton jRadioButtonTargetOpened = new JRadioButton();
	private final JRadioButton jRadioButtonTargetFolder = new JRadioButton();
	private final JPanel jPanelInput = new JPanel();
	private final JPanel jPanelTarget = new JPanel();
	private final JPanel jPanelFileName = new JPanel();
	private final BorderLayout borderLayout2 = new BorderLayout();

	private final JLabel jLabelRTolerance = new JLabel();
	private final JPanel jPanelTolerance = new JPanel();
	private final JLabel jLabelLTolerance = new JLabel();
	private final BorderLayout borderLayout3 = new BorderLayout();

	private final JPanel jPanelCommon = new JPanel();
	private final JCheckBox jCheckBoxEachType = new JCheckBox();
	private final JLabel jLabelOkListCsv = new JLabel();
	private final BorderLayout borderLayout9 = new BorderLayout();
	private final JPanel jPanelOkListCsv = new JPanel();
	private final JButton jButtonOkListCsv = new JButton();
	private final JCheckBox jCheckBoxIgnoreVertex = new JCheckBox();
	private final JPanel jPanelProcess = new JPanel();
	private final JCheckBox jCheckBoxProcessSingle = new JCheckBox();
	private final JCheckBox jCheckBoxProcessMulti = new JCheckBox();
	private final JPanel jPanelCenterSouth = new JPanel();
	private final JCheckBox jCheckBoxIgnoreUnvisible = new JCheckBox();
	private final GridBagLayout gridBagLayout3 = new GridBagLayout();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final BorderLayout borderLayout6 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	/**
	 * Unlike the other buttons, the help button gets its text at construction; jbInit attaches the
	 * listener that opens help under this dialog's key.
	 */
	private final JButton jButtonHelp = new JButton("ヘルプ");
}
