/*
 * Modal dialog that collects what is needed to save terminal points as point shapefiles: the
 * source shapefiles, a dangle output path and a separate output path. The source is either the
 * shapefiles already open in the application, taken from AppMediator, or the .shp files found in a
 * chosen folder; the file list is rebuilt whenever the source radio buttons or the folder change.
 * The caller runs initialize, shows the dialog, then reads isOK and the getters. Settings are
 * restored from the ini at construction, written back to it on a valid OK, and can also be saved
 * to or loaded from a chosen file.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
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
import ixdefen.file.shp.SHPFileFilter;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Chk;
import ixdefen.util.LastFolder;
import ixdefen.util.StringUtil;

class SHPSaveTerminalPointDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private AppMediator appMediator;
	/**
	 * Result read by the caller after the modal dialog returns; only processButtonOK sets it true,
	 * and initialize and Cancel reset it to false.
	 */
	private boolean isOK;
	/**
	 * Both choosers are created on first use and then kept, so a second opening starts where the
	 * user last was.
	 */
	private JFileChooser jFileChooserInput;
	private JFileChooser jFileChooserSaveShp;

	// コンポーネント宣言
	private final JList jListFileName = new JList();
	private final JTextField jTextFieldInput = new JTextField();
	private final JTextField jTextFieldSaveDangle = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelInput = new JPanel();
	private final BorderLayout borderLayout6 = new BorderLayout();
	private final JButton jButtonInput = new JButton();
	private final JPanel jPanelTarget = new JPanel();
	private final JRadioButton jRadioButtonTargetOpened = new JRadioButton();
	private final ButtonGroup buttonGroupTarget = new ButtonGroup();
	private final JRadioButton jRadioButtonTargetFolder = new JRadioButton();
	private final JScrollPane jScrollPaneFileName = new JScrollPane();
	private final BorderLayout borderLayout2 = new BorderLayout();
	private final JPanel jPanelFileName = new JPanel();
	private final JPanel jPanelSaveShp = new JPanel();
	private final JPanel jPanelContent = new JPanel();
	private final BorderLayout borderLayout9 = new BorderLayout();
	private final JPanel jPanelSaveDangle = new JPanel();
	private final JButton jButtonSaveDangle = new JButton();
	private final JPanel jPanelSaveSeparate = new JPanel();
	private final BorderLayout borderLayout10 = new BorderLayout();
	private final JTextField jTextFieldSaveSeparate = new JTextField();
	private final JButton jButtonSaveSeparate = new JButton();
	private final GridLayout gridLayout1 = new GridLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final BorderLayout borderLayout3 = new BorderLayout();
	private final JButton jButtonHelp = new JButton();

	/*
	 * コンストラクタ
	 */
	SHPSaveTerminalPointDialog(String title, AppMediator appMediator) {
		//親クラスのコンストラクタをコールする
		super();

		//タイトルを設定する
		setTitle(title);
		// Kept for the list of open shapefiles and for the report passed when reading or saving an
		// ini file other than the default.
		this.appMediator = appMediator;

		/* GUI宣言呼び出し */
		try {
			// Any exception while building the GUI is only printed, so the constructor still goes
			// on to load the settings.
			jbInit();
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		//リストの選択モードを設定する
		jListFileName.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		// Runs after jbInit, so the ini values are pushed into widgets that already exist; the
		// call also enables or disables the folder controls to match the restored radio button.
		updateIni(true, null);
	}

	/* GUIの宣言 */
	private void jbInit() throws Exception {
		// コンポーネントのラベル、文字位置を設定する
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// OK closes the dialog only when checkValid passes; otherwise it stays open with
				// the entered values.
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		//このダイアログをモーダルに設定する
		setModal(true);
		jPanelCenter.setLayout(borderLayout3);
		jPanelInput.setLayout(borderLayout6);
		jTextFieldInput.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonInput.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The list is rebuilt even when the folder chooser is cancelled, so it always
				// matches the text currently in the folder field.
				selectInput();
				listupFileName();
			}
		});
		jButtonInput.setText("選択...");
		jRadioButtonTargetOpened.setSelected(true);
		jRadioButtonTargetOpened.setText("開いているシェープファイル");
		jRadioButtonTargetOpened.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Switching the source first syncs which folder controls can be used, then
				// replaces the list with the file names from the new source.
				updateEnabled();
				listupFileName();
			}
		});
		jRadioButtonTargetFolder.setText("フォルダ指定");
		jRadioButtonTargetFolder.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
				listupFileName();
			}
		});
		jPanelFileName.setBorder(new TitledBorder(null, "ファイル名", TitledBorder.LEADING,
			TitledBorder.TOP, null, null));
		jPanelFileName.setLayout(borderLayout2);
		// The constructor sets the selection mode again after jbInit, so multiple interval
		// selection is the mode that takes effect.
		jListFileName.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jPanelSaveShp.setBorder(BorderFactory.createEtchedBorder());
		jPanelSaveShp.setLayout(gridLayout1);
		jPanelContent.setLayout(borderLayout1);
		jPanelSaveDangle.setBorder(new TitledBorder(null, "保存ポイントシェープファイル（ダングル）",
			TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveDangle.setLayout(borderLayout9);
		jButtonSaveDangle.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The flag tells selectSaveShp which text field receives the chosen path: true for
				// dangle, false for separate.
				selectSaveShp(true);
			}
		});
		jButtonSaveDangle.setText("指定...");
		jTextFieldSaveDangle.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveSeparate.setBorder(new TitledBorder(null, "保存ポイントシェープファイル（間断）",
			TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveSeparate.setLayout(borderLayout10);
		jTextFieldSaveSeparate.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveSeparate.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				selectSaveShp(false);
			}
		});
		jButtonSaveSeparate.setText("指定...");
		// One column and two rows stack the dangle panel above the separate panel.
		gridLayout1.setColumns(1);
		gridLayout1.setRows(2);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jPanelSaveSeparate.add(jTextFieldSaveSeparate, java.awt.BorderLayout.CENTER);
		jPanelSaveSeparate.add(jButtonSaveSeparate, java.awt.BorderLayout.EAST);
		jPanelSaveDangle.add(jTextFieldSaveDangle, java.awt.BorderLayout.CENTER);
		jPanelSaveDangle.add(jButtonSaveDangle, java.awt.BorderLayout.EAST);
		buttonGroupTarget.add(jRadioButtonTargetOpened);
		buttonGroupTarget.add(jRadioButtonTargetFolder);
		jScrollPaneFileName.setViewportView(jListFileName);
		jPanelFileName.add(jScrollPaneFileName, java.awt.BorderLayout.CENTER);
		jPanelInput.add(jButtonInput, java.awt.BorderLayout.EAST);
		jPanelInput.add(jTextFieldInput, java.awt.BorderLayout.CENTER);
		jPanelTarget.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null,
			null));
		// Zero rows with one column lets the grid grow with each added component, placing both
		// radio buttons and the folder row one above another.
		jPanelTarget.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelTarget.add(jRadioButtonTargetOpened);

		//パネルに追加する
		jPanelTarget.add(jRadioButtonTargetFolder);
		jPanelTarget.add(jPanelInput);
		jPanelContent.add(jPanelFileName, java.awt.BorderLayout.CENTER);
		jPanelContent.add(jPanelTarget, java.awt.BorderLayout.NORTH);
		jPanelSaveShp.add(jPanelSaveDangle, null);
		jPanelSaveSeparate.add(jTextFieldSaveSeparate, java.awt.BorderLayout.CENTER);
		jPanelSaveSeparate.add(jButtonSaveSeparate, java.awt.BorderLayout.EAST);
		jPanelSaveShp.add(jPanelSaveSeparate, null);
		jPanelCenter.add(jPanelContent, java.awt.BorderLayout.CENTER);
		jPanelCenter.add(jPanelSaveShp, java.awt.BorderLayout.SOUTH);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		//コンテントパネルを設定する
		getContentPane().add(jPanelCenter, java.awt.BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, java.awt.BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				//ヘルプの処理
				DialogHelp.processHelp("SHPSaveTerminalPointDialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		//パネルに追加する
		jPanelSouth.add(jButtonHelp);
	}

	/*
	 * iniファイルを読み込みまたは保存する
	 */
	private void updateIni(boolean load, File file) {
		// iniファイルを読み込みまたは保存する
		DialogInit init = new DialogInit(getTitle());
		// For a load, the file is read before any widget is touched, so updateIni below copies the
		// read values into the widgets.
		if (load) {
			if (file == null) { // if (load && file == null)
				//デフォルトの処理
				init.readFile();
			} else { // else of if (load && file == null)
				//他のファイルの処理
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			} //if (load && file == null)
		}
		// The same calls serve both directions: with load true they set the widgets from the ini,
		// and with load false they copy the widgets into it. The keys given here must match
		// between saving and loading.
		init.updateIni(jRadioButtonTargetOpened, load);
		init.updateIni(jRadioButtonTargetFolder, load);
		init.updateIni(jTextFieldInput, "入力フォルダ", load);
		init.updateIni(jTextFieldSaveDangle, "jTextFieldSaveDangle", load);
		init.updateIni(jTextFieldSaveSeparate, "jTextFieldSaveSeparate", load);
		// For a save, the widget values are collected first and written only afterwards; writing
		// first would store the old values.
		if (!load) {
			if (file == null) { // if (!load && file == null)
				//デフォルトの処理
				init.saveFile();
			} else { // else of if (!load && file == null)
				//他のファイルの処理
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			} //if (!load && file == null)
		} else { // else of if (!load)
			// A loaded setting can switch the radio buttons, so the folder controls are synced
			// afterwards. The file list is not rebuilt here.
			updateEnabled();
		} //if (!load)
	}

	/* 使用可能状態を設定する */
	private void updateEnabled() {
		// The folder field and its button can be used only while the folder source is selected.
		jTextFieldInput.setEnabled(jRadioButtonTargetFolder.isSelected());
		jButtonInput.setEnabled(jRadioButtonTargetFolder.isSelected());
	}

	/* 初期化する */
	void initialize() {
		// Clears the result of any earlier showing and refills the list, because open shapefiles
		// or folder contents may have changed since.
		isOK = false;
		//ファイル名をリスト化する
		listupFileName();
	}

	/* OKで終了した場合trueを返す */
	boolean isOK() {
		return isOK;
	}

	/* 開いているシェープファイルが選択された場合trueを返す */
	boolean isTargetOpened() {
		return jRadioButtonTargetOpened.isSelected();
	}

	/* 入力フォルダ名を返す */
	String getInputFolderName() {
		return (jTextFieldInput.getText());
	}

	/* 選択されたファイル名を返す */
	String[] getFileName() {
		// Returns names in list order. Null, not an empty array, means nothing is selected, and
		// checkValid relies on that.
		Object[] objectFileName = jListFileName.getSelectedValues();
		String[] fileName;
		if (objectFileName == null || objectFileName.length == 0) {
			fileName = null;
		} else {
			fileName = new String[objectFileName.length];
			// arraycopy checks element types at run time; it works because listupFileName fills
			// the list only with String names.
			System.arraycopy(objectFileName, 0, fileName, 0, objectFileName.length);
		}
		return fileName;
	}

	/* 保存するポイントシェープファイル(ダングル)を返す */
	String getSaveDangle() {
		return (jTextFieldSaveDangle.getText());
	}

	/* 保存するポイントシェープファイル(間断)を返す */
	String getSaveSeparate() {
		return (jTextFieldSaveSeparate.getText());
	}

	/* 有効かチェックする */
	private boolean checkValid() {
		// Checks run in order and stop at the first failure. The folder path is required only in
		// folder mode, while both output paths are always required.
		if (jRadioButtonTargetFolder.isSelected()) { // if (jRadioButtonTargetFolder.isSelected())
			if (!SwingUtil.checkString(getTitle(), jRadioButtonTargetFolder.getText(),
				jTextFieldInput)) {
				return false;
			}
		}
		if (getFileName() == null) {
			JOptionPane.showMessageDialog(this, "ファイル名が選択されていません", getTitle(),
				JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (!SwingUtil
			.checkString(getTitle(), "保存ポイントシェープファイル(ダングル)", jTextFieldSaveDangle)) {
			return false;
		}
		if (!SwingUtil
			.checkString(getTitle(), "保存ポイントシェープファイル(間断)", jTextFieldSaveSeparate)) {
			return false;
		}

		// 有効である
		return true;
	}

	/* 入力フォルダの選択する */
	private void selectInput() {
		// DIRECTORIES_ONLY makes getSelectedFile return a folder rather than a file.
		if (jFileChooserInput == null) { // if (jFileChooserInput == null)

			//フォルダを選択できるようにする
			jFileChooserInput = new JFileChooser();
			jFileChooserInput.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			//最後に開いたフォルダを設定する。
			LastFolder.updateCurrentDirectory(jFileChooserInput, 200);

		} //if (jFileChooserInput == null)
		//フォルダが選択されなければ何もしない
		if (jFileChooserInput.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			// Cancel or close leaves the existing folder text unchanged.
			return;
		}

		// 選択されたフォルダを取得する
		File file = jFileChooserInput.getSelectedFile();
		if (file == null)
			return;
		//最後に開いたフォルダを設定する。
		LastFolder.setFolderName(file, 200, null);
		// The absolute path is stored, so listupFileName can open it with new File regardless of
		// the working directory.
		jTextFieldInput.setText(file.getAbsolutePath());
	}

	/* ファイル名をリスト化する */
	private void listupFileName() {
		// Starting from an empty array means the list is cleared, not left stale, when there are
		// no open shapefiles or the folder is empty, missing or not a directory.
		String[] fileName = new String[0];
		//開いているシェープファイルの場合
		if (jRadioButtonTargetOpened.isSelected()) {
			// In open mode the list shows each open SHPData's file name in array order.
			SHPData[] shpDataArray = appMediator.getShpDataArray();
			if (shpDataArray != null) {
				fileName = new String[shpDataArray.length];
				for (int i = 0; i < shpDataArray.length; i++)
					fileName[i] = shpDataArray[i].getFileName();
			}
			Chk.wrt("SHPSaveTerminalPointDialog::listupFileName open length=" + fileName.length);
		} else {
			//フォルダを指定して処理する場合
			String folderName = jTextFieldInput.getText();
			if (folderName != null && folderName.length() > 0) {
				File folderFile = new File(folderName);
				if (folderFile.exists() && folderFile.isDirectory()) {
					// listFiles can return null, for example on an I/O error, which is treated as
					// an empty folder.
					File[] file = folderFile.listFiles();
					if (file != null) {
						ArrayList<File> arrayListFile = new ArrayList<File>(file.length);
						for (int i = 0; i < file.length; i++) {
							//ファイルの場合処理する
							if (file[i].isFile()) {
								//シェープファイルの場合処理する
								if (StringUtil.isSameExtension(file[i].getName(), "shp")) {
									arrayListFile.add(file[i]);
								} //if
							} //if
						} //for
						int size = arrayListFile.size();
						if (size > 0) {
							fileName = new String[size];
							// Only bare names are listed, so in folder mode the caller must join
							// them with getInputFolderName to get full paths.
							for (int i = 0; i < size; i++)
								fileName[i] = arrayListFile.get(i).getName();
						}
					}
				}
			}
			Chk.wrt("SHPSaveTerminalPointDialog::listupFileName folder length=" + fileName.length);
		}
		//ファイル名をリストに設定する
		jListFileName.setListData(fileName);
	}

	/* 親フレームの中央に配置する */
	void setLocationToCenter(JFrame parentFrame) {
		// Centers the dialog on the parent, then clamps it to the screen. Example: parent at (100,
		// 50) sized 800x600 and dialog 400x300 gives an offset of (200, 150), so the point is
		// (300, 200). Then x is kept between 0 and screen width minus 400.
		Dimension dimensionAbout = getSize();
		Dimension dimensionParentFrame = parentFrame.getSize();
		Dimension dimensionScreen = getToolkit().getScreenSize();
		Point point = parentFrame.getLocation();
		point.translate((dimensionParentFrame.width - dimensionAbout.width) / 2,
			(dimensionParentFrame.height - dimensionAbout.height) / 2);
		// Taking min first and max second means that when the dialog is wider than the screen, the
		// result is 0 and the left edge stays visible.
		point.x = Math.max(0, Math.min(point.x, dimensionScreen.width - getSize().width));
		point.y = Math.max(0, Math.min(point.y, dimensionScreen.height - getSize().height));
		setLocation(point.x, point.y);
	}

	/* ダングルまたは間断の保存ポイントシェープファイルを指定する */
	private void selectSaveShp(boolean dangle) {
		if (jFileChooserSaveShp == null) { // if (jFileChooserSaveShp == null)

			//保存するファイルを選択できるようにする
			jFileChooserSaveShp = new JFileChooser();
			// The shapefile filter only narrows what is shown; the path typed by the user is
			// stored as entered.
			jFileChooserSaveShp.setFileFilter(new SHPFileFilter());
			//最後に開いたフォルダを設定する。
			LastFolder.updateCurrentDirectory(jFileChooserSaveShp, 230);

		} //if (jFileChooserSaveShp == null)
		//保存する時、ファイルが選択されなければ何もしない
		if (jFileChooserSaveShp.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}

		// 選択されたファイルを取得する
		File file = jFileChooserSaveShp.getSelectedFile();
		if (file == null)
			return;
		//最後に開いたフォルダを設定する。
		LastFolder.setFolderName(file, 230, "shp");
		if (dangle) {
			jTextFieldSaveDangle.setText(file.getAbsolutePath());
		} else {
			jTextFieldSaveSeparate.setText(file.getAbsolutePath());
		}
	}

	/* OKボタンの処理 */
	private void processButtonOK() {
		// Settings go to the default ini only after validation succeeds, so a rejected OK changes
		// nothing on disk.
		if (!checkValid())
			return;
		updateIni(false, null);
		// isOK is set before dispose, so a caller reading it after the modal show returns sees
		// true.
		isOK = true;
		dispose();
	}

	/* キャンセルボタンの処理 */
	private void processButtonCancel() {
		// Cancel discards nothing explicitly. Widget values stay as edited, but the ini is not
		// written.
		isOK = false;
		dispose();
	}

	/* 設定を保存のボタンの処理 */
	private void processButtonInitSave() {
		// A null file means the user cancelled the file dialog, and then nothing is saved.
		File file = DialogInit.getFileSave(getTitle(), this);
		if (file != null)
			updateIni(false, file);
	}

	/* 設定を読み込むのボタンの処理 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(getTitle(), this);
		if (file != null) {
			// Loading replaces all five settings from the chosen file and refreshes the enabled
			// state. The file list shown is not rebuilt.
			updateIni(true, file);
		}
	}

}
