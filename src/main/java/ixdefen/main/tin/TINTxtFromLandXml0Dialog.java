/*
 * A modal Swing dialog that gathers the settings for turning LandXML input into TIN text output.
 * It collects whether the paths name a file or a folder, the input path, an option to list points,
 * and the output path. The constructor builds the components, then loads saved values from the
 * default settings file through DialogInit, keyed by the dialog title. OK checks both path fields,
 * saves the current values back to that default file, sets the OK flag and disposes the dialog;
 * Cancel only clears the flag. Callers read isOK and the getters once the modal dialog returns.
 */
package ixdefen.main.tin;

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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.file.txt.TXTFileFilter;
import ixdefen.file.xml.XMLFileFilter;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.LastFolder;

class TINTxtFromLandXml0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Only processOk sets this true, and only after checkValid passes; initialize and
	 * processCancel clear it. Closing the window with its close box leaves the value unchanged.
	 */
	private boolean isOK;
	/**
	 * Created on first use and then reused, so within one dialog the chooser keeps its last
	 * location and the stored folder is applied only once.
	 */
	private JFileChooser jFileChooserOpenXml;
	private JFileChooser jFileChooserSaveTxt;
	private AppMediator appMediator;
	private JTextField jTextFieldOpenXml = new JTextField();
	private JTextField jTextFieldSaveTxt = new JTextField();
	private JPanel jPanelSouth = new JPanel();
	private JButton jButtonOk = new JButton();
	private JButton jButtonCancel = new JButton();
	private JPanel jPanelCenter = new JPanel();
	private BorderLayout borderLayoutContent = new BorderLayout();
	private JPanel jPanelOpenXml = new JPanel();
	private JButton jButtonSelectOpenXml = new JButton();
	private BorderLayout borderLayoutOpenXml = new BorderLayout();
	private JButton jButtonSelectSaveTxt = new JButton();
	private JPanel jPanelSaveTxt = new JPanel();
	private BorderLayout borderLayoutSaveTxt = new BorderLayout();
	private JButton jButtonInitSave = new JButton();
	private JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelOption = new JPanel();
	private final JCheckBox jCheckBoxListupPoint = new JCheckBox("ポイント「P」をチェックリストにリストアップする");
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	/**
	 * Groups the two radio buttons so exactly one is selected. The selected one decides whether
	 * both choosers pick files or directories.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonHelp = new JButton("ヘルプ");

	TINTxtFromLandXml0Dialog(String title,
			AppMediator appMediator) {
		setTitle(title);
		this.appMediator = appMediator;
		// If jbInit fails, the trace is printed and construction still goes on, so the dialog may
		// appear only partly built.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Must follow jbInit, because loading writes saved values into the components that jbInit
		// has configured.
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		this.getContentPane().setLayout(borderLayoutContent);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Being modal, setVisible(true) blocks the caller until dispose, so isOK and the getters
		// are read only after the user finishes.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jButtonSelectOpenXml.setText("選択...");
		jButtonSelectOpenXml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectOpenXml();
			}
		});
		// Four stacked rows; the order of the add calls below gives mode, input, option, output
		// from top to bottom.
		jPanelCenter.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		
		jPanelCenter.add(jPanelFileOrFolder);
		// A row count of zero lets GridLayout derive the rows from the component count, so the two
		// radio buttons sit side by side.
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenXml.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"LandXML(.xml)ファイル入力(ファイルまたはフォルダ指定)",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelOpenXml.setLayout(borderLayoutOpenXml);
		jTextFieldOpenXml.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenXml.add(jTextFieldOpenXml, BorderLayout.CENTER);
		jPanelOpenXml.add(jButtonSelectOpenXml, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenXml);
		jPanelOption.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "オプション", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		
		jPanelCenter.add(jPanelOption);
		jPanelOption.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelOption.add(jCheckBoxListupPoint);
		jTextFieldSaveTxt.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSelectSaveTxt.setText("選択...");
		jButtonSelectSaveTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectSaveTxt();
			}
		});
		jPanelSaveTxt.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"TIN(.txt)ファイル出力(ファイルまたはフォルダ指定)",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelSaveTxt.setLayout(borderLayoutSaveTxt);
		jPanelSaveTxt.add(jTextFieldSaveTxt, BorderLayout.CENTER);
		jPanelSaveTxt.add(jButtonSelectSaveTxt, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveTxt);
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
		        DialogHelp.processHelp("TINTxtFromLandXml0Dialog");
			}
		});
		
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
	}

	/**
	 * 初期化ファイルを処理する。
	 * 
	 * @param read
	 *            入力の時true、出力の時false
	 * @param newFile
	 *            新しい初期化ファイル、nullのときデフォルトファイルを使う
	 */
	private void updateIni(boolean read, File newFile) {
		// Settings are keyed by the title, so dialogs with different titles keep separate values
		// and dialogs with the same title share them.
		DialogInit dialogInit = new DialogInit(this.getTitle());
		if (read) {
			// デフォルトの初期化ファイル
			if (newFile == null) {
				dialogInit.readFile();
			}
			// 指定されたファイル
			else {
				dialogInit.readFile(newFile.getAbsolutePath(),
						appMediator.getLandReport());
			}
		}

		// The same calls both load (read true) and store (read false). Each key string must
		// therefore stay unchanged, or values saved under the old key are no longer found.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile,
				"jRadioButtonFileOrFolderFile",
				read);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder,
				"jRadioButtonFileOrFolderFolder",
				read);
		dialogInit.updateIni(jTextFieldOpenXml,
				"jTextFieldOpenXml",
				read);
		dialogInit.updateIni(jCheckBoxListupPoint,
				"jCheckBoxListupPoint",
				read);
		dialogInit.updateIni(jTextFieldSaveTxt,
				"jTextFieldSaveTxt",
				read);
		// Writing happens only after every component has been copied into dialogInit, so the saved
		// file reflects all five values at once.
		if (!read) {
			// デフォルトの初期化ファイル
			if (newFile == null) {
				dialogInit.saveFile();
			}
			// 指定されたファイル
			else {
				dialogInit.saveFile(newFile.getAbsolutePath(),
						appMediator.getLandReport());
			}
		} else
			updateEnabled();
	}

	private void updateEnabled() {
	}

	/**
	 * 初期化する。
	 */
	void initialize() {
		isOK = false;
	}

	/**
	 * チェックし問題があれば問題を表示しfalseを返す。 それぞれの設定について、必須がある場合にnullチェックを行う。
	 * 
	 * @return 問題がある場合はfalse
	 */
	private boolean checkValid() {
		// Stops at the first field that fails, so the input path is checked before the output path
		// and one press reports at most one problem.
		if (!SwingUtil.checkString(this.getTitle(),
				"TIN(.txt)ファイルフォルダ(入力)",
				jTextFieldOpenXml))
			return false;
		if (!SwingUtil.checkString(this.getTitle(),
				"TIN(.txt)ファイルフォルダ(出力)",
				jTextFieldSaveTxt))
			return false;
		return true;
	}

	boolean isOK() {
		return isOK;
	}

	//////////////////////////////////////// 以下getter

	/**
	 * @return ファイルを指定が選択されている場合はtrue、フォルダを指定が選択されている場合はfalse
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * @return LandXML(.xml)ファイル入力(ファイルまたはフォルダ指定)
	 */
	String getOpenXml() {
		return jTextFieldOpenXml.getText();
	}

	/**
	 * @return ポイントをチェックリストにリストアップする場合はtrue
	 */
	boolean isListupPoint() {
		return jCheckBoxListupPoint.isSelected();
	}

	/**
	 * @return TIN(.txt)ファイル出力(ファイルまたはフォルダ指定)
	 */
	String getSaveTxt() {
		return jTextFieldSaveTxt.getText();
	}

	//////////////////////////////////////// 以下ボタン押下等の処理

	private void selectOpenXml() {

		if (jFileChooserOpenXml == null) {
			jFileChooserOpenXml = new JFileChooser();
			// JFileChooserのカレントディレクトリ変更
			LastFolder.updateCurrentDirectory(jFileChooserOpenXml,
					53);
		}
		// 選択可能なファイルフィルタの初期化
		jFileChooserOpenXml.resetChoosableFileFilters();
		if (jRadioButtonFileOrFolderFile.isSelected()) {
			jFileChooserOpenXml.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserOpenXml.setFileFilter(new XMLFileFilter());
		} else
			jFileChooserOpenXml.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// Cancelling or closing the chooser leaves the text field as it was.
		if (jFileChooserOpenXml.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;

		File newFile = jFileChooserOpenXml.getSelectedFile();
		if (newFile == null)
			return;
		// Stores the chosen location under the same number used when the chooser was created, so
		// the next new chooser starts there.
		LastFolder.setFolderName(newFile,
				53,
				".xml");
		jTextFieldOpenXml.setText(newFile.getAbsolutePath());

	}

	private void selectSaveTxt() {

		if (jFileChooserSaveTxt == null) {
			jFileChooserSaveTxt = new JFileChooser();
			// JFileChooserのカレントディレクトリ変更
			LastFolder.updateCurrentDirectory(jFileChooserSaveTxt,
					42);
		}
		// 選択可能なファイルフィルタの初期化
		jFileChooserSaveTxt.resetChoosableFileFilters();
		// Mirrors selectOpenXml, but with a text filter and a save dialog, so the user may type a
		// name that does not exist yet.
		if(jRadioButtonFileOrFolderFile.isSelected()){
			jFileChooserSaveTxt.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserSaveTxt.setFileFilter(new TXTFileFilter());
		}else
			jFileChooserSaveTxt.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (jFileChooserSaveTxt.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;

		File newFile = jFileChooserSaveTxt.getSelectedFile();
		if (newFile == null)
			return;
		// Uses the same number as the updateCurrentDirectory call above, so the output chooser
		// reopens at the last folder chosen here.
		LastFolder
				.setFolderName(newFile,
						42,
						"xml");
		jTextFieldSaveTxt.setText(newFile.getAbsolutePath());

	}

	/**
	 * Centres the dialog over the frame and keeps it on screen, so it must run after the dialog
	 * has its size. For example, with the frame at (100,100) and 800x600, and the dialog 400x300,
	 * p becomes (300,250). Each coordinate is then clamped to between 0 and the screen size minus
	 * the dialog size; a dialog larger than the screen is placed at 0.
	 */
	void setLocationToCenter(JFrame f) {
		Dimension dSize = this.getSize();
		Dimension fSize = f.getSize();
		Dimension scnSize = this.getToolkit()
				.getScreenSize();
		Point p = f.getLocation();
		p.translate((fSize.width - dSize.width) / 2,
				(fSize.height - dSize.height) / 2);
		p.x = Math.max(0,
				Math.min(p.x,
						scnSize.width
								- this.getSize().width));
		p.y = Math.max(0,
				Math.min(p.y,
						scnSize.height
								- this.getSize().height));
		this.setLocation(p.x,
				p.y);
	}

	/**
	 * OKボタンが押された際の処理。
	 */
	private void processOk() {
		// A failed check keeps the dialog open and saves nothing.
		if (!checkValid())
			return;
		// Saves before dispose, so the next dialog with this title reloads the values just
		// accepted.
		updateIni(false, null);
		isOK = true;
		this.dispose();
		return;
	}

	/**
	 * キャンセルボタンが押された際の処理。
	 */
	private void processCancel() {
		// Nothing is saved, so edits made before Cancel are not seen the next time the dialog is
		// built.
		isOK = false;
		this.dispose();
		return;
	}

	/**
	 * 初期化ファイル保存ボタンが押された際の処理。
	 */
	private void processInitSave() {
		// A null result means no file was chosen, and the current settings stay unwritten.
		File newFile = DialogInit.getFileSave(getTitle(),
				this);
		if (newFile != null)
			updateIni(false,
					newFile);
	}

	/**
	 * 初期化ファイル読み出しボタンが押された際の処理。
	 */
	private void processInitOpen() {
		// Loading overwrites every persisted field with the values from the chosen file; this
		// happens only when a file is returned.
		File newFile = DialogInit.getFileOpen(getTitle(),
				this);
		if (newFile != null)
			updateIni(true,
					newFile);
	}
}
