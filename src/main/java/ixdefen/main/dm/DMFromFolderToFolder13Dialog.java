/*
 * A modal Swing dialog that collects an input DM folder path, one of two mutually exclusive
 * listing modes, and CSV and SYLK output paths, and keeps them in settings through DialogInit. The
 * no-argument constructor only builds the layout. The two-argument constructor sets the title and
 * mediator and then loads the saved settings, which are keyed by that title. Callers call
 * initialize before showing the dialog, then read isOK and the getters once it closes. OK
 * validates the input, saves the settings and disposes; the settings buttons write to or read from
 * a file the user picks.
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

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Chk;

/**
 * DMファイルの要素の取得年月をリストアップするダイアログ
 */
public class DMFromFolderToFolder13Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the two-argument constructor sets this; the select-button listeners dereference it, so
	 * the dialog must be built through that constructor.
	 */
	private AppMediator appMediator;

	/**
	 * Becomes true only in processButtonOk after validation passes. initialize and Cancel reset
	 * it, so closing the window leaves it false.
	 */
	private boolean isOK;

	private final JTextField jTextFieldOpenDm;
	private final JRadioButton jRadioButtonProcessGetDate = new JRadioButton("要素の「取得年月」をリストアップ");
	private final JRadioButton jRadioButtonProcessDateUpdate;
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JTextField jTextFieldSaveSlk;

	/**
	 * Create the dialog.
	 */
	public DMFromFolderToFolder13Dialog() {
		// Grouping the two radio buttons means selecting one always deselects the other.
		ButtonGroup group = new ButtonGroup();
		JPanel contentPanel = new JPanel();
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		{
			JPanel jPanel = new JPanel();
			contentPanel.add(jPanel, BorderLayout.CENTER);
			// Zero rows with one column stacks the children vertically and adds rows as needed.
			jPanel.setLayout(new GridLayout(0, 1, 0, 0));
			{
				JPanel jPanel1 = new JPanel();
				jPanel1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "処理", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
				jPanel.add(jPanel1);
				{
					// Two rows, one for each processing radio button.
					jPanel1.setLayout(new GridLayout(2, 1, 0, 0));
					// This is only the default; reading saved settings in updateIni can replace
					// it.
					jRadioButtonProcessGetDate.setSelected(true);
					jPanel1.add(jRadioButtonProcessGetDate);
					group.add(jRadioButtonProcessGetDate);
				}
				{
					jRadioButtonProcessDateUpdate = new JRadioButton("要素の「更新の取得年月」をリストアップ");
					group.add(jRadioButtonProcessDateUpdate);
					jPanel1.add(jRadioButtonProcessDateUpdate);
				}
			}
		}
		{
			JPanel jPanel = new JPanel();
			getContentPane().add(jPanel, BorderLayout.SOUTH);
			jPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
			{
				JButton jButton = new JButton("OK");
				jButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						processButtonOk();
					}
				});
				jPanel.add(jButton);
			}
			{
				JButton jButton = new JButton("キャンセル");
				jButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						processButtonCancel();
					}
				});
				jPanel.add(jButton);
			}
			{
				JButton jButton = new JButton("設定を保存");
				jButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						processButtonInitSave();
					}
				});
				jPanel.add(jButton);
			}
			{
				JButton jButton = new JButton("設定を開く");
				jButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						processButtonInitOpen();
					}
				});
				jPanel.add(jButton);
			}
			{
				JButton btnNewButton = new JButton("ヘルプ");
				btnNewButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The help topic is looked up by this class-name string.
						DialogHelp.processHelp("DMFromFolderToFolder13Dialog");
					}
				});
				jPanel.add(btnNewButton);
			}
		}
		{
			JPanel jPanel = new JPanel();
			contentPanel.add(jPanel, BorderLayout.NORTH);
			jPanel.setLayout(new GridLayout(1, 0, 0, 0));
			{
				JPanel jPanel1 = new JPanel();
				jPanel.add(jPanel1);
				jPanel1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
				jPanel1.setLayout(new BorderLayout(0, 0));
				{
					jTextFieldOpenDm = new JTextField();
					jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
					jPanel1.add(jTextFieldOpenDm, BorderLayout.CENTER);
					jTextFieldOpenDm.setColumns(10);
				}
				{
					JButton jButtonSelectOpenDm = new JButton("選択");
					jButtonSelectOpenDm.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// false restricts the chooser to a single selection, and the chosen
							// path is written into jTextFieldOpenDm.
							DialogOpen.selectOpenDm(
									false,	// 複数選択可か
									jTextFieldOpenDm,
									appMediator.getLandFrame());
						}
					});
					jPanel1.add(jButtonSelectOpenDm, BorderLayout.EAST);
				}
			}
		}
		{
			JPanel jPanel = new JPanel();
			contentPanel.add(jPanel, BorderLayout.SOUTH);
			jPanel.setLayout(new GridLayout(2, 0, 0, 0));
			{
				JPanel jPanel1 = new JPanel();
				jPanel.add(jPanel1);
				jPanel1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSVファイル（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
				jPanel1.setLayout(new BorderLayout());
				{
					jTextFieldSaveCsv.setHorizontalAlignment(SwingConstants.LEFT);
					jPanel1.add(jTextFieldSaveCsv, BorderLayout.CENTER);
				}
				{
					JButton jButtonSelectSaveCsv = new JButton();
					jButtonSelectSaveCsv.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// true adds the Excel output option; 0 is the initial value of the
							// map-layer combo box in that option.
							DialogSave.selectSaveCsv(
									true,	// エクセルファイル出力オプションを付加
									jTextFieldSaveCsv,
									0,	// エクセルファイル出力で地図のレイヤをあらわすコンボボックスのデフォルト値
									appMediator.getLandFrame());
						}
					});
					jButtonSelectSaveCsv.setText("選択...");
					jPanel1.add(jButtonSelectSaveCsv, BorderLayout.EAST);
				}
			}
			{
				JPanel jPanel1 = new JPanel();
				jPanel1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "SYLKファイル(.slk)（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
				jPanel.add(jPanel1);
				jPanel1.setLayout(new BorderLayout());
				{
					jTextFieldSaveSlk = new JTextField();
					jTextFieldSaveSlk.setHorizontalAlignment(SwingConstants.LEFT);
					jPanel1.add(jTextFieldSaveSlk, BorderLayout.CENTER);
				}
				{
					JButton jButtonSelectSaveSlk = new JButton();
					jButtonSelectSaveSlk.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// The SYLK chooser also gets the Excel output option and writes its
							// result into jTextFieldSaveSlk.
							DialogSave.selectSaveSlk(
									true,	// エクセルファイル出力オプションを付加
									jTextFieldSaveSlk,
									appMediator.getLandFrame());
						}
					});
					jButtonSelectSaveSlk.setText("選択...");
					jPanel1.add(jButtonSelectSaveSlk, BorderLayout.EAST);
				}
			}
		}
	}

	/**
	 * Create the dialog.
	 */
	public DMFromFolderToFolder13Dialog(String menuName, AppMediator appMediator) {
		// this() must run first so every field exists before updateIni touches it.
		this();
		// The title must be set before updateIni, because DialogInit keys its settings by
		// getTitle().
		setTitle(menuName);
		this.appMediator = appMediator;

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setModal(true);
		// Loads the settings from the default location; a null file means the default in both
		// directions.
		updateIni(true, null);

		Chk.wrt("DMFromFolderToFolder13Dialog::DMFromFolderToFolder13Dialog menuName=" + menuName);
	}

	/**
	 * Reads the settings when isRead is true and saves them when it is false. A read happens
	 * before the component calls and a save happens after them, so the same list of components
	 * serves both directions. A file given here uses the mediator's report for messages. Any
	 * component added to the dialog needs a line below, under a unique key, to be persisted.
	 */
	private void updateIni(boolean isRead, File fileIni) {
		DialogInit dialogIni = new DialogInit(getTitle());

		if (isRead) {
			if (fileIni == null) {
				dialogIni.readFile();
			} else {
				dialogIni.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// ダイアログ要素読み書き
		dialogIni.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		// Both radio buttons are stored under separate keys so the selected one can be restored on
		// read.
		dialogIni.updateIni(jRadioButtonProcessGetDate, "jRadioButtonProcessGetDate", isRead);
		dialogIni.updateIni(jRadioButtonProcessDateUpdate, "jRadioButtonProcessDateUpdate", isRead);
		dialogIni.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		dialogIni.updateIni(jTextFieldSaveSlk, "jTextFieldSaveSlk", isRead);

		if (!isRead) {
			if (fileIni == null) {
				dialogIni.saveFile();
			} else {
				dialogIni.saveFile(
						fileIni.getAbsolutePath(),
						appMediator.getLandReport());
			}
		} else {
			// Enabled states are refreshed only after values have been read into the components.
			updateEnabled();
		}
	}

	private void updateEnabled() {
	}

	/**
	 *	ダイアログ使用直前にコールする
	 */
	void initialize() {
		// Without this reset, a reused dialog would report the OK from its previous use.
		isOK = false;
	}

	private boolean checkValid() {

		// Only the DM input field is checked here; the output paths are passed on as typed.
		if (!SwingUtil.checkString(
				getTitle(),
				"DMファイル入力フォルダ",
				jTextFieldOpenDm)) {
			return false;
		}

		return true;
	}

	boolean isOK() {
		return isOK;
	}

	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	boolean isProcessGetDate() {
		return jRadioButtonProcessGetDate.isSelected();
	}
	
	boolean isProcessDateUpdate() {
		return jRadioButtonProcessDateUpdate.isSelected();
	}
	
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	String getSaveSlk() {
		return jTextFieldSaveSlk.getText();
	}

	// 親フレームの中央にダイアログを移動
	void setLocationToCenter(JFrame parentFrame) {
		// Centers the dialog on the frame, then clamps it to the screen. For example, a frame at
		// (100,50) sized 800x600 and a dialog sized 400x300 give (100+200, 50+150) = (300,200).
		Dimension dimensionDialog = getSize();
		Dimension dimensionJFrame = parentFrame.getSize();
		Dimension dimensionScreen = getToolkit().getScreenSize();
		Point point = parentFrame.getLocation();
		point.translate(
				(dimensionJFrame.width - dimensionDialog.width) / 2,	 
				(dimensionJFrame.height - dimensionDialog.height) / 2);
		// Clamping to 0 and to screen size minus dialog size keeps the dialog's top-left corner on
		// screen even when the frame is partly off screen.
		point.x = Math.max(0, Math.min(point.x, dimensionScreen.width - getSize().width));
		point.y = Math.max(0, Math.min(point.y, dimensionScreen.height - getSize().height));
		setLocation(point.x, point.y);
	}

	private void processButtonOk() {

		if (!checkValid()) {
			return;
		}

		// The settings are saved before dispose so the next construction or open reloads these
		// entries.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	private void processButtonInitSave() {

		// A null file means the user cancelled the chooser, so nothing is written.
		File file = DialogInit.getFileSave(getTitle(), this);
		if (file == null) {
			return;
		}

		updateIni(false, file);
	}

	private void processButtonInitOpen() {

		File file = DialogInit.getFileOpen(getTitle(), this);
		if (file == null) {
			return;
		}

		// Values read from the chosen file replace the current contents of the fields.
		updateIni(true, file);
	}
}
