/*
 * Modal Swing dialog that collects settings for a shapefile difference check: the target (either
 * the open shapefiles or a chosen folder), a reference folder of shape/DM files, and two edit-flag
 * options. The constructor builds the components with jbInit and then restores saved values
 * through updateIni, which also syncs which controls are enabled. OK validates the input, writes
 * the values to the default settings file, sets isOK and disposes; Cancel only disposes. The save
 * and open buttons run the same updateIni path against a file the user picks. Callers read the
 * result through isOK, the getters or report.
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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;

class SHPCheckDiffDialog extends JDialog {


	private static final long serialVersionUID = 1L;
	/**
	 * Becomes true only in processButtonOk, after validation and saving; Cancel and initialize
	 * reset it to false, and closing the window with its close box leaves it as it was.
	 */
	private boolean isOK;

	/**
	 * Both choosers are created lazily on first use and then kept, so a later opening starts in
	 * the folder the chooser last showed.
	 */
	private JFileChooser jFileChooserFolderShp;
	private JFileChooser jFileChooserFolderCsv;

	private AppMediator appMediator;


	/**
	 * These borders are never attached to a panel; their titles act as the labels passed to
	 * DialogInit, SwingUtil.checkString and SwingUtil.report.
	 */
	private TitledBorder titledBorderRefer;
	private TitledBorder titledBorderFolderShp;
	private TitledBorder titledBorderTarget;


	private final JTextField jTextFieldFolderShp = new JTextField();
	private final JTextField jTextFieldFolderRefer = new JTextField();
	private final JRadioButton jRadioButtonTargetOpen = new JRadioButton();
	private final JRadioButton jRadioButtonTargetFolder = new JRadioButton();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JButton jButtonFolderShp = new JButton();
	private final JPanel jPanelRefer = new JPanel();
	private final JButton jButtonFolderRefer = new JButton();
	private final ButtonGroup buttonGroupTarget = new ButtonGroup();

	private final BorderLayout borderLayout2 = new BorderLayout();
	private final JCheckBox jCheckBoxEdited = new JCheckBox();
	private final JPanel jPanelOption = new JPanel();
	private final JCheckBox jCheckBoxIgnoreEdited = new JCheckBox();
	private final GridLayout gridLayout1 = new GridLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelNorth = new JPanel();
	private final JPanel jPanelTargetOpen = new JPanel();
	private final JPanel jPanelTargetFile = new JPanel();
	private final JButton jButtonHelp = new JButton();

	/**
	 * コンストラクタ
	 *
	 * @param title ダイアログのタイトル
	 * @param appMediator
	 */
	SHPCheckDiffDialog(String title, AppMediator appMediator) {

		setTitle(title);
		this.appMediator = appMediator;

		// A failure is only printed, so construction goes on and updateIni still runs against
		// whatever components were built.
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}

        // Reads the default settings file (file == null), and because read is true it ends with
        // updateEnabled.
        updateIni(true, null);//初期値
	}

    /**
     * コンポーネント初期化
     */
	private void jbInit() throws Exception {

		titledBorderRefer = new TitledBorder("");
		titledBorderFolderShp = new TitledBorder("");
		titledBorderTarget = new TitledBorder("");
        // These titles must be set before updateIni runs, because updateIni reads them.
        titledBorderRefer.setTitle("比較元のシェープ・DMファイルフォルダ");
		titledBorderFolderShp.setTitle("シェープファイルフォルダ");
		titledBorderTarget.setTitle("対象");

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
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Modal, so setVisible on this dialog blocks the caller until dispose is called from OK,
		// Cancel or the close box.
		setModal(true);
		jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
		jTextFieldFolderRefer.setHorizontalAlignment(JTextField.LEFT);
		jPanelRefer.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "比較元のシェープ・DMファイルフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelRefer.setLayout(borderLayout2);
		jButtonFolderRefer.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectFolderRefer();
			}
		});
		jButtonFolderRefer.setText("指定...");
		jPanelOption.setBorder(new TitledBorder(null, "オプション", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOption.setLayout(gridLayout1);
		jCheckBoxIgnoreEdited.setText("[編集フラグ]=1の地物はリストアップしない");
		gridLayout1.setColumns(1);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jPanelRefer.add(jTextFieldFolderRefer, BorderLayout.CENTER);
		jPanelRefer.add(jButtonFolderRefer, BorderLayout.EAST);
		jPanelOption.add(jCheckBoxIgnoreEdited, null);
		// Zero rows with one column stacks the reference and option panels vertically, one row per
		// added panel.
		jPanelCenter.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jPanelRefer);
		jPanelCenter.add(jPanelOption);
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		        DialogHelp.processHelp("SHPCheckDiffDialog");
		    }
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelNorth.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		getContentPane().add(jPanelNorth, BorderLayout.NORTH);
		jPanelNorth.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelNorth.add(jPanelTargetOpen);
		jPanelTargetOpen.setLayout(new BorderLayout(0, 0));
		jPanelTargetOpen.add(jRadioButtonTargetOpen, BorderLayout.WEST);
		// Default choice; a value read from the settings file in updateIni can override it.
		jRadioButtonTargetOpen.setSelected(true);
		jRadioButtonTargetOpen.setText("開いているシェープファイル");
		// Both radio listeners call updateEnabled, so switching the target immediately enables or
		// disables the dependent controls.
		jRadioButtonTargetOpen.addActionListener(new java.awt.event.ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		        updateEnabled();
		    }
		});
		// Adding both radios to one ButtonGroup makes selecting one deselect the other.
		buttonGroupTarget.add(jRadioButtonTargetOpen);
		jPanelTargetOpen.add(jCheckBoxEdited, BorderLayout.CENTER);
		// The action command differs from the label text.
		jCheckBoxEdited.setActionCommand("[編集フラグ]をセットする([元に戻す]は不可)");
		jCheckBoxEdited.setText("[編集フラグ]=1をセットする(「元に戻す」は不可)");
		jPanelNorth.add(jPanelTargetFile);
		jPanelTargetFile.setLayout(new BorderLayout(0, 0));
		jPanelTargetFile.add(jRadioButtonTargetFolder, BorderLayout.WEST);
		jRadioButtonTargetFolder.setText("フォルダ指定");
		jRadioButtonTargetFolder.addActionListener(new java.awt.event.ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		        updateEnabled();
		    }
		});
		buttonGroupTarget.add(jRadioButtonTargetFolder);
		jPanelTargetFile.add(jTextFieldFolderShp, BorderLayout.CENTER);
		jTextFieldFolderShp.setHorizontalAlignment(JTextField.LEFT);
		jPanelTargetFile.add(jButtonFolderShp, BorderLayout.EAST);
		jButtonFolderShp.setText("選択...");
		jButtonFolderShp.addActionListener(new java.awt.event.ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		        selectFolderShp();
		    }
		});
	}


	/**
	 * iniファイルの設定を、対話パネルに反映／対話パネルの内容を保存
	 * @param read : iniファイルから対話パネルに反映
	 * @param file
	 */
    private void updateIni(boolean read, File file) {

    	// A fresh DialogInit is built on each call from the dialog title, so no state is held
    	// between reads and saves.
    	DialogInit init = new DialogInit(getTitle());

        // When reading, a null file selects DialogInit's default file; an explicit file is read by
        // path, with the mediator's land report also passed in.
        if(read) {
        	if(file == null) {
        		init.readFile();
        	} else {
        		init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
        	}
        }

    	//対象
		init.updateIni(jRadioButtonTargetOpen, read);
		init.updateIni(jCheckBoxEdited, read);
		init.updateIni(jRadioButtonTargetFolder, read);
		// Text fields are passed with their border title as an extra argument.
		init.updateIni(jTextFieldFolderShp, titledBorderFolderShp.getTitle(), read);
		init.updateIni(jCheckBoxIgnoreEdited, read);
		init.updateIni(jTextFieldFolderRefer, titledBorderRefer.getTitle(), read);

		// Saving happens only after every control has been copied into init; after a read,
		// updateEnabled brings the enabled states in line with the restored radio selection.
		if(! read) {
	        if(file == null) {
	    		init.saveFile();
	    	} else {
	    		init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
	    	}
		} else {
			updateEnabled();
		}
    }


    /**
     * 可変・不変部品の更新
     */
    private void updateEnabled() {


    	// The edit-flag box is usable only for the open-shapefile target; the folder field and its
    	// button only for the folder target.
    	jCheckBoxEdited.setEnabled(jRadioButtonTargetOpen.isSelected());
    	jTextFieldFolderShp.setEnabled(jRadioButtonTargetFolder.isSelected());
    	jButtonFolderShp.setEnabled(jRadioButtonTargetFolder.isSelected());
    }


	/**
	 * 入力値チェック
	 * @return  false:入力エラー true:入力値OK
	 */
    private boolean checkValid() {

    	// Only the shapefile folder field is checked, and only when the folder target is selected;
    	// with the open target, any text is accepted.
    	if(jRadioButtonTargetFolder.isSelected()) {
    		if(! SwingUtil.checkString(
		                getTitle(), titledBorderFolderShp.getTitle(), jTextFieldFolderShp)
		    ) {
    			return false;
    		}
    	}//if

    	return true;
    }


    /**
     * 入力値をreportableに格納
     *
     * @param reportable
     */
    void report(Reportable reportable) {

    	// All six values are reported whatever the target, including the folder field while it is
    	// disabled.
    	SwingUtil.report(jRadioButtonTargetOpen, reportable);
    	SwingUtil.report(jCheckBoxEdited, reportable);
    	SwingUtil.report(jRadioButtonTargetFolder, reportable);
        SwingUtil.report(jTextFieldFolderShp, titledBorderFolderShp, reportable);
        SwingUtil.report(jTextFieldFolderRefer, titledBorderRefer, reportable);
        SwingUtil.report(jCheckBoxIgnoreEdited, reportable);
    }


    void initialize() {
    	isOK = false;
    }


	boolean isOK() {
		return isOK;
	}


	/**
	 * 対象は開いているシェープファイルか？
	 * @return
	 */
	boolean isTargetOpen() {
		return jRadioButtonTargetOpen.isSelected();
	}


	/**
	 * [編集フラグ]をセットするか？
	 * @return
	 */
	boolean isSetEdited() {
		// A ticked box counts only while enabled: with the folder target selected and the box left
		// ticked, this returns false.
		if(jCheckBoxEdited.isEnabled() && jCheckBoxEdited.isSelected()) {
			return true;
		}//if
		return false;
	}


	/**
	 * [編集フラグ]=1の地物はリストアップしないか？
	 * @return
	 */
	boolean isIgnoreEdited() {
		return jCheckBoxIgnoreEdited.isSelected();
	}


	/**
	 * シェープフォルダ
	 * @return
	 */
	String getFolderShp() {
		// Returns the field text even when the open-shapefile target is selected.
		return jTextFieldFolderShp.getText();
	}


	/**
	 * 比較元フォルダ（シェープ・DMファイル）
	 * @return
	 */
	String getFolderRefer() {
		return jTextFieldFolderRefer.getText();
	}


	private void selectFolderShp() {

		if(jFileChooserFolderShp == null) {
			jFileChooserFolderShp = new JFileChooser();
			jFileChooserFolderShp.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			// Runs only when the chooser is first created; both choosers pass 202 to LastFolder.
			LastFolder.updateCurrentDirectory(jFileChooserFolderShp, 202);
		}//if

		// Cancelling the chooser leaves the text field unchanged.
		if(jFileChooserFolderShp.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
		    return;
	    }//if

		File folder = jFileChooserFolderShp.getSelectedFile();
		if(folder == null) {
			return;
		}

		// The chosen folder is passed to LastFolder before it is written into the text field.
		LastFolder.setFolderName(folder, 202, null);
		// 入力フォルダ名を登録
		jTextFieldFolderShp.setText(folder.getAbsolutePath());

	}


	private void selectFolderRefer() {

		if(jFileChooserFolderCsv == null) {
			jFileChooserFolderCsv = new JFileChooser();
			jFileChooserFolderCsv.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			// Same lazy setup as selectFolderShp, with the same 202 argument.
			LastFolder.updateCurrentDirectory(jFileChooserFolderCsv, 202);
		}//if

		if(jFileChooserFolderCsv.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
		    return;
	    }//if

		File folder = jFileChooserFolderCsv.getSelectedFile();
		if(folder == null) {
			return;
		}
		LastFolder.setFolderName(folder, 202, null);
		// 入力フォルダ名を登録
        jTextFieldFolderRefer.setText(folder.getAbsolutePath());
	}


	/**
	 * Call after the dialog has its size, because the centering uses getSize.
	 */
	void setLocationToCenter(JFrame jframe) {

		Dimension frameSize = this.getSize();
		Dimension dframeSize = jframe.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();

		// ダイアログの座標を生成フレームの中心に,その後ダイアログが画面からはみ出さないように調整
		Point point = jframe.getLocation();
        //	ダイアログ表示位置を生成したフレームの真中に
		point.translate((dframeSize.width - frameSize.width) / 2,
                (dframeSize.height - frameSize.height) / 2);
		// Clamping example: with a frame at (100, 50) of size 800x600 and a 400x300 dialog, the
		// point becomes (300, 200); on a 1024-wide screen x may not exceed 624, and max with 0
		// keeps it from going negative even when the dialog is wider than the screen.
		point.x = Math.max(0, Math.min(point.x, screenSize.width-this.getSize().width));
		point.y = Math.max(0, Math.min(point.y, screenSize.height-this.getSize().height));
		this.setLocation(point.x, point.y);
	}


	//OKボタンが押された
	private void processButtonOk() {

		// On invalid input the dialog stays open and isOK keeps its previous value.
		if(! checkValid()) {
			return;
		}

		// The default settings file is written only on a valid OK, before isOK is set and the
		// dialog disposed.
		updateIni(false, null);

		isOK = true;
		dispose();
	}


	//CANCELボタンが押された
	private void processButtonCancel() {

		// Cancel writes no settings, so changes made in the dialog are not kept.
		isOK = false;
		dispose();
	}


	/**
	 *  [設定を保存]が押された
	 */
    private void processButtonInitSave() {
        // A null file means the user cancelled the file dialog, so nothing is saved.
        File file = DialogInit.getFileSave(getTitle(), this);
        if(file != null) {
        	updateIni(false, file);
        }
    }

	/**
	 *  [設定を開く]が押された
	 */
    private void processButtonInitOpen() {
        // Loading refreshes the controls and their enabled states but keeps the dialog open.
        File file = DialogInit.getFileOpen(getTitle(), this);
        if(file != null) {
        	updateIni(true, file);
        }
    }

}
