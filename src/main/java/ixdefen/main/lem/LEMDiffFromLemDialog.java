/*
 * Shows a modal dialog that gathers a base LEM path, a reference LEM path, a survey year, a
 * modification year and an output folder, then hands them to the caller through getters. The
 * constructor builds the widgets and then loads stored values into the fields through updateIni.
 * OK checks the three path fields, writes all five fields back to the default settings, sets isOK
 * and disposes the dialog. The settings buttons save or load the same five fields to or from a
 * file the user picks, without closing the dialog.
 */
package ixdefen.main.lem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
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

class LEMDiffFromLemDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Supplies the parent frame for the file choosers and the report sink used when a settings
	 * file is read or written.
	 */
	private AppMediator appMediator;
	/**
	 * Becomes true only in processOk, after validation and saving. initialize and processCancel
	 * reset it, and closing with the window's close button leaves the value initialize last set.
	 */
	private boolean isOK;

	/**
	 * The text in these path fields is what the getters return and what updateIni stores under
	 * fixed keys.
	 */
	private final JTextField jTextFieldOpenLemBas = new JTextField();
	private final JTextField jTextFieldSaveLem = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenLemBas = new JPanel();
	private final JButton jButtonOpenLemBas = new JButton();
	private final BorderLayout borderLayoutOpenLemBas = new BorderLayout();
	private final BorderLayout borderLayoutSaveLem = new BorderLayout();
	private final JButton jButtonSaveLem = new JButton();
	private final JPanel jPanelSaveLem = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	/**
	 * The year fields get "2012" in jbInit, before the constructor's updateIni call can replace it
	 * with stored values.
	 */
	private final JTextField jTextFieldSurveyDate = new JTextField();
	private final JPanel jPanelSurveyDate = new JPanel();
	private final JTextField jTextFieldModifyDate = new JTextField();
	private final JPanel jPanelModifyDate = new JPanel();
	private final JTextField jTextFieldOpenLemRef = new JTextField();
	private final JButton jButtonOpenLemRef = new JButton();
	private final BorderLayout borderLayoutOpenLemRef = new BorderLayout();
	private final JPanel jPanelOpenLemRef = new JPanel();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	/**
	 * This empty label fills the third row of the six-row grid, which splits the two input paths
	 * from the year fields.
	 */
	private final JLabel jLabelSpace0 = new JLabel("");

	LEMDiffFromLemDialog(String title, AppMediator appMediator0) {
		setTitle(title);
		this.appMediator = appMediator0;
		// GUI初期化ルーチン
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs after jbInit, so stored values from the default settings (null file) override
		// the defaults set there.
		updateIni(true, null);
	}

	// GUI初期化
	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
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
		// Because the dialog is modal, setVisible(true) blocks the caller until dispose, so the
		// caller can read isOK and the getters right after it returns.
		this.setModal(true);
		jTextFieldOpenLemBas.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenLemBas.setBorder(new TitledBorder(null,
				"基準のLEMファイル(入力フォルダ）", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelOpenLemBas.setLayout(borderLayoutOpenLemBas);
		jButtonOpenLemBas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen path is written straight into the text field, so the selection only
				// takes effect through that field's text.
				DialogOpen.selectOpenLem(
						false, jTextFieldOpenLemBas, appMediator.getLandFrame());
			}
		});
		jButtonOpenLemBas.setText("選択...");
		jTextFieldSaveLem.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveLem.setText("選択...");
		jButtonSaveLem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLem(
						false, jTextFieldSaveLem, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveLem.setBorder(new TitledBorder(null,
				"標高差のLEMファイル（出力フォルダ）", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelSaveLem.setLayout(borderLayoutSaveLem);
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
		jTextFieldSurveyDate.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldSurveyDate.setText("2012");
		jPanelSurveyDate.setBorder(new TitledBorder(null, "測量年",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jTextFieldModifyDate.setText("2012");
		jTextFieldModifyDate.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelModifyDate.setBorder(new TitledBorder(null, "修正年",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jTextFieldOpenLemRef.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpenLemRef.setText("選択...");
		jButtonOpenLemRef
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						DialogOpen.selectOpenLem(
								false, jTextFieldOpenLemRef, appMediator.getLandFrame());
					}
				});
		jPanelOpenLemRef.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"参照のLEMファイル（入力フォルダ）",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLemRef.setLayout(borderLayoutOpenLemRef);
		jPanelSaveLem.add(jTextFieldSaveLem, BorderLayout.CENTER);
		jPanelSaveLem.add(jButtonSaveLem, BorderLayout.EAST);
		// Zero rows and five columns give a single cell in the first fifth of the width, so the
		// short year field stays narrow.
		jPanelSurveyDate.setLayout(new GridLayout(0, 5, 0, 0));
		jPanelSurveyDate.add(jTextFieldSurveyDate);
		jPanelModifyDate.setLayout(new GridLayout(0, 5, 0, 0));
		jPanelModifyDate.add(jTextFieldModifyDate);
		jPanelOpenLemRef.add(jTextFieldOpenLemRef, BorderLayout.CENTER);
		jPanelOpenLemRef.add(jButtonOpenLemRef, BorderLayout.EAST);
		// Six rows, one column; the order of the add calls below sets the top-to-bottom order of
		// the sections.
		jPanelCenter.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelOpenLemBas.add(jTextFieldOpenLemBas, BorderLayout.CENTER);
		jPanelOpenLemBas.add(jButtonOpenLemBas, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenLemBas);
		jPanelCenter.add(jPanelOpenLemRef);
		jPanelCenter.add(jLabelSpace0);
		jPanelCenter.add(jPanelSurveyDate);
		jPanelCenter.add(jPanelModifyDate);
		jPanelCenter.add(jPanelSaveLem);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		
		// ヘルプ
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help topic is keyed by the class name string, so renaming the class does not
				// change the topic looked up.
				DialogHelp.processHelp("LEMDiffFromLemDialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	// 設定値を実際に設定または取得
		// isLoad=trueならば大域変数→画面設定
		// isLoad=falseならば画面→大域変数
			// sourceFile==nullならばiniファイルから
		// getText()はnullを返さない
		private void updateIni(boolean isLoad, File sourceFile) {
			// A new DialogInit is made on each call, named by the dialog title; on load it is read
			// before the fields are filled.
			DialogInit dialogInit = new DialogInit(getTitle());
			if(isLoad) {
				if(sourceFile == null) {
					dialogInit.readFile();
				}else{
					dialogInit.readFile(
							sourceFile.getAbsolutePath(), appMediator.getLandReport());
				}
			}
			// The same key strings serve both directions. Changing one makes earlier stored values
			// unreachable for that field.
			dialogInit.updateIni(jTextFieldOpenLemBas, "jTextFieldOpenLemBas", isLoad);
			dialogInit.updateIni(jTextFieldOpenLemRef, "jTextFieldOpenLemRef", isLoad);
			dialogInit.updateIni(jTextFieldSurveyDate, "SurveyDate", isLoad);
			dialogInit.updateIni(jTextFieldModifyDate, "ModifyDate", isLoad);
			dialogInit.updateIni(jTextFieldSaveLem, "jTextFieldSaveLem", isLoad);
			// Saving must come after the five updateIni calls have copied the fields into
			// dialogInit; loading must come before them.
			if(!isLoad) {
				if(sourceFile == null) {
					dialogInit.saveFile();
				}else{
					dialogInit.saveFile(
							sourceFile.getAbsolutePath(), appMediator.getLandReport());
				}
			}else{
				updateEnabled();
			}
		}

		private void updateEnabled() {
		}

	// データを初期化する
		void initialize() {
			updateEnabled();
			this.isOK = false;
		}

	// getter
		boolean isOK() {
			return isOK;
		}
		String getOpenLemBas() {
			return this.jTextFieldOpenLemBas.getText();
		}
		String getOpenLemRef() {
			return this.jTextFieldOpenLemRef.getText();
		}
		String getSaveLem() {
			return this.jTextFieldSaveLem.getText();
		}
		String getSurveyDate() {
			return this.jTextFieldSurveyDate.getText();
		}
		String getModifyDate() {
			return this.jTextFieldModifyDate.getText();
		}

	// 入力値の検証
		private boolean checkValid() {
			if(! SwingUtil.checkString(
					getTitle(), "基準のLEMファイルのフォルダ", jTextFieldOpenLemBas)) {
				return false;
			}
			if(! SwingUtil.checkString(
					getTitle(), "参照のLEFファイルのフォルダ", jTextFieldOpenLemRef)) {
				return false;
			}
			if(! SwingUtil.checkString(
					getTitle(), "標高差のLEMファイル保存フォルダ", jTextFieldSaveLem)) {
				return false;
			}
			return true;
		}

	// ダイアログの位置を設定する
		void setLocationToCenter(JFrame frame) {
			Dimension dialogSize = this.getSize();
			Dimension frameSize = frame.getSize();
			Dimension screenSize = this.getToolkit().getScreenSize();
			Point frameLocation = frame.getLocation();
			frameLocation.translate(
					(frameSize.width - dialogSize.width) / 2,
					(frameSize.height - dialogSize.height) / 2);
			frameLocation.x = Math.max( 0, Math.min( frameLocation.x,
				screenSize.width  - getSize().width  ) );
			frameLocation.y = Math.max( 0, Math.min( frameLocation.y,
				screenSize.height - getSize().height ) );
			this.setLocation(frameLocation.x, frameLocation.y);
		}

	// OK／キャンセル
		private void processOk() {
			if(!checkValid()) {
				return;
			}
			updateIni(false, null);
			this.isOK = true;
			dispose();
		}
		/**
		 * Cancel saves nothing, so edits made in this session are not kept in the default
		 * settings.
		 */
		private void processCancel() {
			this.isOK = false;
			dispose();
		}

		// 保存先を選択して設定を保存
		private void processInitSave() {
			File file = DialogInit.getFileSave(getTitle(), this);
			if(file == null) {
				return;
			}
			updateIni(false, file);
		}
		
		// 設定先を選択して設定をロード
		private void processInitOpen() {
			File file = DialogInit.getFileOpen(getTitle(), this);
			if(file == null) {
				return;
			}
			updateIni(true, file);
		}
}
