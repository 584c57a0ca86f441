/*
 * A modal Swing dialog that collects one target DM input path, up to five reference DM paths, a
 * sheet-coordinate option and an output path, with a radio pair that switches every path between
 * file mode and folder mode. The two-argument constructor builds the controls and then loads their
 * last saved values. OK validates the input, writes the controls back to the default settings,
 * sets isOK and disposes; Cancel only clears isOK and disposes. The caller then reads the results
 * through the package-private getters; getOpenDmRef keeps only the reference paths that exist and
 * match the current mode, and reports a warning for each rejected one. Settings can also be saved
 * to, or loaded from, a file the user picks, without closing the dialog.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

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
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.file.dm.DMWriterOption;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;

/**<pre>
 * <span class=en>DM files(folder) to DM file(folder)</span>
 * <span class=ja>DMファイル(フォルダ)→DMファイル(フォルダ)</span>
 * </pre>
 */
public class DMFromFolderToFolder19Dialog extends JDialog {
	/**
	 * Set only by the two-argument constructor. The browse buttons, the same-path warning in
	 * checkValid, getOpenDmRef and loading or saving a settings file all call through it, so an
	 * instance built with the no-argument constructor alone must not reach those paths.
	 */
	private AppMediator appMediator;
	
	private static final long serialVersionUID = 1L;
	/**
	 * Stays false until OK passes checkValid; the caller reads it through isOK() after the modal
	 * dialog returns.
	 */
	private boolean isOK;
	private final JTextField jTextFieldOpenDmTar = new JTextField();
	private final JTextField jTextFieldOpenDmRef1 = new JTextField();
	private final JTextField jTextFieldOpenDmRef2 = new JTextField();
	private final JTextField jTextFieldOpenDmRef3 = new JTextField();
	private final JTextField jTextFieldOpenDmRef4 = new JTextField();
	private final JTextField jTextFieldOpenDmRef5 = new JTextField();
	private final JTextField jTextFieldSaveDmTar = new JTextField();
	private final JCheckBox jCheckBoxChangeSheetRect = new JCheckBox("図郭座標を更新する");
	/**
	 * Exactly one of the pair is selected at a time through buttonGroupFileOrFolder, with file
	 * mode as the default. The selection is passed to every browse button and decides which check
	 * getOpenDmRef applies to each reference path.
	 */
	private JRadioButton jRadioButtonFileOrFolderFile;
	private JRadioButton jRadioButtonFileOrFolderFolder;
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();

	/**
	 * <pre>
	 * Create the dialog.
	 * </pre>
	 */
	public DMFromFolderToFolder19Dialog() {
		JPanel panelMain = new JPanel();
		getContentPane().add(panelMain, BorderLayout.CENTER);
		// Each of the twelve adds below, panels and empty spacer labels alike, takes one
		// equal-height row: mode, spacer, target input, spacer, five references, spacer, option,
		// output. Adding or removing a row needs this row count changed to match.
		panelMain.setLayout(new GridLayout(12, 1, 0, 0));
		JPanel panelFileOrFolder = new JPanel();
		panelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelMain.add(panelFileOrFolder);
		panelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		panelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		panelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		panelMain.add(new JLabel(""));

		JPanel panelOpenDmTar = new JPanel();
		panelOpenDmTar.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "対象のDMファイル(入力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelMain.add(panelOpenDmTar);
		panelOpenDmTar.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenDmTar.setHorizontalAlignment(SwingConstants.LEFT);
		panelOpenDmTar.add(jTextFieldOpenDmTar, BorderLayout.CENTER);
		jTextFieldOpenDmTar.setColumns(10);
		JButton buttonOpenDmTar = new JButton("選択");
		buttonOpenDmTar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The mode is read at click time and passed along with this row's text field and
				// the main frame as parent. A path typed or chosen earlier is not rechecked if the
				// mode is switched afterwards.
				DialogOpen.selectOpenDm(
					DMFromFolderToFolder19Dialog.this.jRadioButtonFileOrFolderFile.isSelected(),
					DMFromFolderToFolder19Dialog.this.jTextFieldOpenDmTar,
					DMFromFolderToFolder19Dialog.this.appMediator.getLandFrame());
			}
		});
		panelOpenDmTar.add(buttonOpenDmTar, BorderLayout.EAST);
		panelMain.add(new JLabel(""));

		JPanel panelOpenDmRef1 = new JPanel();
		panelOpenDmRef1.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "参照のDMファイル(入力） 1", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelMain.add(panelOpenDmRef1);
		panelOpenDmRef1.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenDmRef1.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldOpenDmRef1.setColumns(10);
		panelOpenDmRef1.add(jTextFieldOpenDmRef1, BorderLayout.CENTER);
		JButton buttonOpenDmRef1 = new JButton("選択");
		buttonOpenDmRef1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDm(
					DMFromFolderToFolder19Dialog.this.jRadioButtonFileOrFolderFile.isSelected(),
					DMFromFolderToFolder19Dialog.this.jTextFieldOpenDmRef1,
					DMFromFolderToFolder19Dialog.this.appMediator.getLandFrame());
			}
		});
		panelOpenDmRef1.add(buttonOpenDmRef1, BorderLayout.EAST);

		JPanel panelOpenDmRef2 = new JPanel();
		panelOpenDmRef2.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "参照のDMファイル(入力） 2", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelMain.add(panelOpenDmRef2);
		panelOpenDmRef2.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenDmRef2.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldOpenDmRef2.setColumns(10);
		panelOpenDmRef2.add(jTextFieldOpenDmRef2, BorderLayout.CENTER);
		JButton buttonOpenDmRef2 = new JButton("選択");
		buttonOpenDmRef2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDm(
					DMFromFolderToFolder19Dialog.this.jRadioButtonFileOrFolderFile.isSelected(),
					DMFromFolderToFolder19Dialog.this.jTextFieldOpenDmRef2,
					DMFromFolderToFolder19Dialog.this.appMediator.getLandFrame());
			}
		});
		panelOpenDmRef2.add(buttonOpenDmRef2, BorderLayout.EAST);
		
		JPanel panelOpenDmRef3 = new JPanel();
		panelOpenDmRef3.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "参照のDMファイル(入力ファイル） 3", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelMain.add(panelOpenDmRef3);
		panelOpenDmRef3.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenDmRef3.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldOpenDmRef3.setColumns(10);
		panelOpenDmRef3.add(jTextFieldOpenDmRef3, BorderLayout.CENTER);
		JButton buttonOpenDmRef3 = new JButton("選択");
		buttonOpenDmRef3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDm(
					DMFromFolderToFolder19Dialog.this.jRadioButtonFileOrFolderFile.isSelected(),
					DMFromFolderToFolder19Dialog.this.jTextFieldOpenDmRef3,
					DMFromFolderToFolder19Dialog.this.appMediator.getLandFrame());
			}
		});
		panelOpenDmRef3.add(buttonOpenDmRef3, BorderLayout.EAST);
		
		JPanel panelOpenDmRef4 = new JPanel();
		panelOpenDmRef4.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "参照のDMファイル(入力） 4", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelMain.add(panelOpenDmRef4);
		panelOpenDmRef4.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenDmRef4.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldOpenDmRef4.setColumns(10);
		panelOpenDmRef4.add(jTextFieldOpenDmRef4, BorderLayout.CENTER);
		JButton buttonOpenDmRef4 = new JButton("選択");
		buttonOpenDmRef4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDm(
					DMFromFolderToFolder19Dialog.this.jRadioButtonFileOrFolderFile.isSelected(),
					DMFromFolderToFolder19Dialog.this.jTextFieldOpenDmRef4,
					DMFromFolderToFolder19Dialog.this.appMediator.getLandFrame());
			}
		});
		panelOpenDmRef4.add(buttonOpenDmRef4, BorderLayout.EAST);
		
		JPanel panelOpenDmRef5 = new JPanel();
		panelOpenDmRef5.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "参照のDMファイル(入力） 5", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelMain.add(panelOpenDmRef5);
		panelOpenDmRef5.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenDmRef5.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldOpenDmRef5.setColumns(10);
		panelOpenDmRef5.add(jTextFieldOpenDmRef5, BorderLayout.CENTER);
		JButton buttonOpenDmRef5 = new JButton("選択");
		buttonOpenDmRef5.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDm(
					DMFromFolderToFolder19Dialog.this.jRadioButtonFileOrFolderFile.isSelected(),
					DMFromFolderToFolder19Dialog.this.jTextFieldOpenDmRef5,
					DMFromFolderToFolder19Dialog.this.appMediator.getLandFrame());
			}
		});
		panelOpenDmRef5.add(buttonOpenDmRef5, BorderLayout.EAST);

		panelMain.add(new JLabel(""));
		
		JPanel panelChangeSheetRect = new JPanel();
		panelChangeSheetRect.setBorder(new TitledBorder(null, "図郭レコード(b)の図郭座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panelMain.add(panelChangeSheetRect);
		panelChangeSheetRect.setLayout(new GridLayout(0, 1, 0, 0));
		panelChangeSheetRect.add(jCheckBoxChangeSheetRect);

		JPanel panelSaveDmTar = new JPanel();
		panelSaveDmTar.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "対象のDMファイル（出力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelMain.add(panelSaveDmTar);
		panelSaveDmTar.setLayout(new BorderLayout(0, 0));
		jTextFieldSaveDmTar.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveDmTar.setColumns(10);
		panelSaveDmTar.add(jTextFieldSaveDmTar, BorderLayout.CENTER);
		JButton buttonSaveDmTar = new JButton("選択");
		buttonSaveDmTar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output row uses the save-side chooser, again with the file or folder mode
				// read at click time.
				DialogSave.selectSaveDm(
					DMFromFolderToFolder19Dialog.this.jRadioButtonFileOrFolderFile.isSelected(),
					DMFromFolderToFolder19Dialog.this.jTextFieldSaveDmTar,
					DMFromFolderToFolder19Dialog.this.appMediator.getLandFrame());
			}
		});
		panelSaveDmTar.add(buttonSaveDmTar, BorderLayout.EAST);

		
		JPanel panelButtons = new JPanel();
		getContentPane().add(panelButtons, BorderLayout.SOUTH);
		panelButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		JButton buttonOk = new JButton("OK");
		buttonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		panelButtons.add(buttonOk);
		JButton buttonCancel = new JButton("キャンセル");
		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		panelButtons.add(buttonCancel);
		JButton buttonInitSave = new JButton("設定を保存");
		buttonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		panelButtons.add(buttonInitSave);
		JButton buttonInitOpen = new JButton("設定を開く");
		buttonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		panelButtons.add(buttonInitOpen);
		JButton buttonHelp = new JButton("ヘルプ");
		buttonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The class name is the key passed to the help lookup, so renaming the class needs
				// the matching help entry renamed too.
				DialogHelp.processHelp("DMFromFolderToFolder19Dialog");
			}
		});
		panelButtons.add(buttonHelp);
	}

	/**
	 * <pre>
	 * Create the dialog.
	 * </pre>
	 * @param title      <span class=en>title of the dialog</span>
	 *                   <span class=ja>タイトル</span>
	 */
	public DMFromFolderToFolder19Dialog(String title, AppMediator appMediator) {
		// this() builds all controls first, so they exist before updateIni copies stored values
		// into them.
		this();
		// The title must be set before updateIni, because DialogInit is keyed by getTitle();
		// dialogs opened with different titles keep separate stored settings.
		setTitle(title);
		this.appMediator = appMediator;
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setModal(true);
		// Loads from the default settings store (file is null), so the dialog opens with the
		// values saved at the last OK or the last default save.
		updateIni(true, null);
	}

	// Reads the settings into the controls (isRead) or writes the controls to the settings
	private void updateIni(boolean isRead, File file){
		// A fresh DialogInit is created per call, keyed by the current title; reading fills it
		// from storage before the controls are updated.
		DialogInit dialogInit = new DialogInit(getTitle());
		if(isRead) {
			if(file == null) {
				// A null file means the default store; a given file is read by absolute path, with
				// the land report passed to readFile.
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same key list serves both directions. A new control needs exactly one line here to
		// be both restored and saved, and its key must stay stable or earlier saved values will no
		// longer load.
		dialogInit.updateIni(this.jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(this.jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(this.jTextFieldOpenDmTar, "jTextFieldOpenDmTar", isRead);
		dialogInit.updateIni(this.jTextFieldOpenDmRef1, "jTextFieldOpenDmRef1", isRead);
		dialogInit.updateIni(this.jTextFieldOpenDmRef2, "jTextFieldOpenDmRef2", isRead);
		dialogInit.updateIni(this.jTextFieldOpenDmRef3, "jTextFieldOpenDmRef3", isRead);
		dialogInit.updateIni(this.jTextFieldOpenDmRef4, "jTextFieldOpenDmRef4", isRead);
		dialogInit.updateIni(this.jTextFieldOpenDmRef5, "jTextFieldOpenDmRef5", isRead);
		dialogInit.updateIni(this.jCheckBoxChangeSheetRect, "jCheckBoxChangeSheetRect", isRead);
		dialogInit.updateIni(this.jTextFieldSaveDmTar, "jTextFieldSaveDmTar", isRead);
		// On write, the store is saved only after every control has been copied in. On read,
		// updateEnabled runs after all values are loaded.
		if(!isRead) {
			if(file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	private void updateEnabled() {
	}
	
	/**
	 * Resets the result flag so the caller can show the same instance again without a stale OK.
	 */
	void initialize() {
		isOK = false;
	}

	/**
	 * <pre>
	 * Check input strings
	 * </pre>
	 * @return      <span class=en>true-->valid</span>
	 *              <span class=ja>true-->有効</span>
	 */
	private boolean checkValid() {
		// Only the target input and the output fields are checked here, using
		// SwingUtil.checkString with a field label for its messages. Reference fields are not
		// checked; getOpenDmRef filters them later and reports warnings.
		if(!
			SwingUtil.checkString(
				getTitle(), "DMファイル入力フォルダ", this.jTextFieldOpenDmTar)) {
			return false;
		}
		if(!
			SwingUtil.checkString(
					getTitle(), "DMファイル出力フォルダ", this.jTextFieldSaveDmTar)) {
				return false;
		}
		// Plain text equality. "C:\dm" and "C:\dm\" count as different, and so do two spellings of
		// the same folder, so only identical strings are rejected.
		if(this.jTextFieldOpenDmTar.getText().compareTo(this.jTextFieldSaveDmTar.getText()) == 0) {
			appMediator.showWarningDialog("出力フォルダは入力フォルダとは別にしてください");
			return false;
		}
		return true;
	}

	boolean isOK() {
		return isOK;
	}

	boolean isFileOrFolderFile() {
		return this.jRadioButtonFileOrFolderFile.isSelected();
	}
	
	String getOpenDmTar() {
		return this.jTextFieldOpenDmTar.getText();
	}

	/**
	 * Builds the reference list in field order, Ref1 to Ref5, skipping empty fields without a
	 * message. Example in file mode: Ref1 is an existing file, Ref2 is empty, Ref3 is an existing
	 * folder and Ref4 is a missing path. The result holds only Ref1, with "not a file" and "not
	 * found" warnings for Ref3 and Ref4.
	 */
	File [] getOpenDmRef() {
		boolean isOpenFile = this.jRadioButtonFileOrFolderFile.isSelected();
		LandReport landReport = appMediator.getLandReport();

		String [] openDmRefStr = new String[5];
		openDmRefStr[0] = this.jTextFieldOpenDmRef1.getText();
		openDmRefStr[1] = this.jTextFieldOpenDmRef2.getText();
		openDmRefStr[2] = this.jTextFieldOpenDmRef3.getText();
		openDmRefStr[3] = this.jTextFieldOpenDmRef4.getText();
		openDmRefStr[4] = this.jTextFieldOpenDmRef5.getText();
		ArrayList<File> alQueryFile = new ArrayList<File>(5);
		for(int i = 0; i<5; i++) {
			// Both null and empty text are skipped without a warning.
			if(openDmRefStr[i] != null && openDmRefStr[i].length()>0) {
				File fileOryFolder = new File(openDmRefStr[i]);
				// Existence is checked before type, so a missing path gets the not-found warning
				// and never a wrong-type one.
				if(fileOryFolder.exists()) {
					if(isOpenFile) {
						if(fileOryFolder.isFile()) {
							alQueryFile.add(fileOryFolder);
						} else {
							landReport.report(Reportable.WARNING,
									fileOryFolder.getAbsolutePath() + " 参照のDM ファイルではありません");
						}
					} else {
						if(fileOryFolder.isDirectory()) {
							alQueryFile.add(fileOryFolder);
						} else {
							landReport.report(Reportable.WARNING,
									fileOryFolder.getAbsolutePath() + " 参照のDM フォルダではありません");
						}
					}
				} else {
					if(isOpenFile) {
						landReport.report(Reportable.WARNING,
								fileOryFolder.getAbsolutePath() + " 参照のDM ファイルがありません");
					} else {
						landReport.report(Reportable.WARNING,
								fileOryFolder.getAbsolutePath() + " 参照のDM フォルダがありません");
					}
				}
			}
		}
		// Returns null, not an empty array, when no field qualifies, so callers must treat null as
		// having no references.
		if(alQueryFile.isEmpty()) {
			return null;
		} else {
			// Copies the list into a typed File array, with one element per accepted path in field
			// order.
			Object [] alStr = alQueryFile.toArray();
			File[] fileRef = new File[alStr.length];
			System.arraycopy(alStr, 0, fileRef, 0, alStr.length);
			return fileRef;
		}
	}
	
	/**
	 * Returns a new default DMWriterOption on each call; no control in this dialog changes it.
	 */
	DMWriterOption getDmWriterOption() {
		return new DMWriterOption();
	}

	boolean isChangeSheetRect() {
		return this.jCheckBoxChangeSheetRect.isSelected();
	}
	
	String getSaveDmTar() {
		return this.jTextFieldSaveDmTar.getText();
	}
	
	/**
	 * Centres the dialog over the parent and clamps it to the screen. The sizes are read now, so
	 * the dialog should already be sized, for example by pack. Example: parent at (100, 50) sized
	 * 800×600 and dialog 400×300 gives (100+200, 50+150) = (300, 200).
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension dialogDimension = this.getSize();
		Dimension parentDimension = parent.getSize();
		Dimension screenDimension = this.getToolkit().getScreenSize();
		Point p = parent.getLocation();
		p.translate(
				(parentDimension.width - dialogDimension.width) / 2,
				(parentDimension.height - dialogDimension.height) / 2);
		// Keeps the dialog inside the screen. If the dialog is wider than the screen, the inner
		// min goes negative and the outer max pins x to 0, so the left edge stays visible; the
		// next line does the same for y.
		p.x = Math.max(0, Math.min(p.x, screenDimension.width - this.getSize().width));
		p.y = Math.max(0, Math.min(p.y, screenDimension.height - this.getSize().height));
		this.setLocation(p.x, p.y);
	}
	
	/**
	 * If validation fails, the dialog stays open and isOK keeps its previous value.
	 */
	private void processButtonOk() {
		if(!checkValid()) {
			return;
		}
		// Saves to the default store before the flag is set and the dialog is disposed, so the
		// next time it opens it restores the values that were accepted.
		updateIni(false, null);
		isOK = true;
		this.dispose();
	}

	/**
	 * Cancel writes no settings, so edits made in this session are lost.
	 */
	private void processButtonCancel() {
		isOK = false;
		this.dispose();
	}

	/**
	 * A null file, meaning the chooser was dismissed, does nothing. Saving writes the current
	 * controls to the chosen file and leaves the dialog open.
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(getTitle(), DMFromFolderToFolder19Dialog.this);
		if(file != null) {
			updateIni(false, file);
		}
	}
	
	/**
	 * Loading overwrites every control listed in updateIni with the file's values; the dialog
	 * stays open so the user can review them before OK.
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(getTitle(), DMFromFolderToFolder19Dialog.this);
		if(file != null) {
			updateIni(true, file);
		}
	}
}
