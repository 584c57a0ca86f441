/*
 * Modal Swing dialog that gathers the parameters for adding elements from a shapefile to a DM
 * file: the DM input (file or folder), the shapefile input (file or folder), a four-digit
 * classification code, a four-character acquisition year-month, and the DM output path. The
 * constructor builds the components in jbInit and then loads saved values with updateIni(true,
 * ...), which writes into those components and so must run after them. OK validates the three path
 * fields, writes every value back to the default INI through updateIni(false, null), sets isOK and
 * disposes the dialog. The caller then reads isOK and the getters, which replace unusable
 * class-code and date values with fixed defaults.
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

import javax.swing.ButtonGroup;
import javax.swing.JButton;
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

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * Package-private dialog; the caller creates it, shows it, and reads the results once the modal
 * wait ends.
 */
class DMAddElemFromShp0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * メニュー名
	 * 
	 */
	private String menuName;

	/**
	 * アクションクラス名
	 * 
	 */
	private String classNameAction;

	/**
	 * 親フレームとレポートの取得元
	 */
	private AppMediator appMediator;

	/**
	 * OKが押されたらtrue そうでないならfalse
	 */
	private boolean isOK;

	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JTextField jTextFieldSaveDm = new JTextField();

	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenShp = new JPanel();
	private final JButton jButtonOpenShp = new JButton();
	private final BorderLayout bl_jPanelOpenShp = new BorderLayout();
	private final BorderLayout bl_jPanelSaveDm = new BorderLayout();
	private final JButton jButtonSaveDm = new JButton();
	private final JPanel jPanelSaveDm = new JPanel();
	/**
	 * Groups the two shapefile file/folder radio buttons so that exactly one stays selected.
	 */
	private final ButtonGroup buttonGroupFileOrFolderTif = new ButtonGroup();

	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();

	private final JPanel jPanelFileOrFolderShp = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFileShp = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolderShp = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();

	private final JLabel jLabelSpace1 = new JLabel("");
	private final JLabel jLabelSpace2 = new JLabel("");

	private final JPanel jPanelGetDate = new JPanel();
	private final JTextField jTextFieldGetDate = new JTextField();

	private final JLabel jLabelSpace0 = new JLabel("");

	private final JPanel jPanelFileOrFolderDm = new JPanel();

	private final JRadioButton jRadioButtonFileOrFolderFileDm = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolderDm = new JRadioButton("フォルダを指定");

	private final ButtonGroup buttonGroupFileOrFolderDm = new ButtonGroup();

	private final JPanel jPanelOpenDm = new JPanel();
	private final JTextField jTextFieldOpenDm = new JTextField();
	private final JButton jButtonOpenDm = new JButton();

	private final JPanel jPanelClassCodeDesignated = new JPanel();
	private final JTextField jTextFieldClassCodeDesignation = new JTextField();
	private final JRadioButton jRadioButtonClassCodeDesignation = new JRadioButton("指定");

	/**
	 * 
	 * @param pMenuName
	 *            メニュー名
	 */
	DMAddElemFromShp0Dialog(String pMenuName, String pClassNameAction, File pFileIni, AppMediator appMediator) {
		setTitle(pMenuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		menuName = pMenuName;
		classNameAction = pClassNameAction;
		this.appMediator = appMediator;
		// A failure while building components is only printed, so the dialog is still created,
		// possibly incomplete.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Loads from the default INI because the constructor's file is null unless the caller
		// supplies one.
		updateIni(true, pFileIni);
	}

	/**
	 * コンポーネント初期化
	 * 
	 * @throws Exception
	 *             例外
	 */
	private void jbInit() throws Exception {
		this.jButtonOK.setText("OK");
		this.jButtonOK.addActionListener(new ActionListener() {
			/**
			 * OKボタン
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				processOk();
			}

		});
		this.jButtonCancel.setText("キャンセル");
		this.jButtonCancel.addActionListener(new ActionListener() {
			/**
			 * キャンセルボタン
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}

		});
		// Being modal, setVisible blocks the caller until processOk or processCancel disposes the
		// dialog, after which isOK and the getters can be read.
		this.setModal(true);

		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			/**
			 * INI保存ボタン
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}

		});
		jButtonInitOpen.setText("設定を開く");

		jButtonInitOpen.addActionListener(new ActionListener() {
			/**
			 * INI開くボタン
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}

		});
		jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenShp.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255),
				new Color(160, 160, 160)), "シェープファイル入力　（ポリゴン、ポリライン）", TitledBorder.LEADING, TitledBorder.TOP,
				null, new Color(0, 0, 0)));
		jPanelOpenShp.setLayout(bl_jPanelOpenShp);
		jButtonOpenShp.addActionListener(new ActionListener() {
			/**
			 * 入力Shapeファイルを開く参照ボタン
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				// The file-or-folder choice for the shapefile is read at click time, so the
				// chooser follows the current radio selection.
				DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFileShp.isSelected(), jTextFieldOpenShp, 0,
						appMediator.getLandFrame());
			}

		});
		// Ten equal-height rows, one per child added below in this order: DM file/folder, DM
		// input, spacer, shapefile file/folder, shapefile input, spacer, class code, date, spacer,
		// DM output.
		jPanelCenter.setLayout(new GridLayout(10, 1, 0, 0));

		jPanelFileOrFolderDm
				.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolderDm);
		// Zero rows means rows are added as needed, and the two radio buttons sit side by side.
		jPanelFileOrFolderDm.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolderDm.add(jRadioButtonFileOrFolderFileDm);
		jRadioButtonFileOrFolderFileDm.setSelected(true);
		jPanelFileOrFolderDm.add(jRadioButtonFileOrFolderFileDm);

		buttonGroupFileOrFolderDm.add(jRadioButtonFileOrFolderFolderDm);
		jPanelFileOrFolderDm.add(jRadioButtonFileOrFolderFolderDm);

		jPanelOpenDm.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル入力", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenDm);
		jPanelOpenDm.setLayout(new BorderLayout());
		jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenDm.add(jTextFieldOpenDm, BorderLayout.CENTER);

		jButtonOpenDm.addActionListener(new ActionListener() {
			/**
			 * DMを開く参照ボタン
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDm(jRadioButtonFileOrFolderFileDm.isSelected(), jTextFieldOpenDm,
						appMediator.getLandFrame());
			}
		});
		jButtonOpenDm.setText("選択...");
		jPanelOpenDm.add(jButtonOpenDm, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace0);

		
		jPanelFileOrFolderShp
				.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolderShp);
		jPanelFileOrFolderShp.setLayout(new GridLayout(0, 2, 0, 0));

		buttonGroupFileOrFolderTif.add(jRadioButtonFileOrFolderFileShp);
		// Each shapefile radio button calls updateEnabled so that component states are
		// re-evaluated when the mode changes.
		jRadioButtonFileOrFolderFileShp.addActionListener(new ActionListener() {
			/**
			 * ラジオボタン(ファイルを指定)
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});

		jRadioButtonFileOrFolderFileShp.setSelected(true);
		jPanelFileOrFolderShp.add(jRadioButtonFileOrFolderFileShp);

		buttonGroupFileOrFolderTif.add(jRadioButtonFileOrFolderFolderShp);
		jRadioButtonFileOrFolderFolderShp.addActionListener(new ActionListener() {
			/**
			 * ラジオボタン(フォルダを指定)
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFileOrFolderShp.add(jRadioButtonFileOrFolderFolderShp);

		
		
		jButtonOpenShp.setText("選択...");
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenShp);
		jPanelCenter.add(jLabelSpace1);
		jPanelClassCodeDesignated.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "追加する要素の分類コード　例　7521 　ブレークライン　、　7821 　作成範囲", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelClassCodeDesignated);
		// Seven columns keep the radio button and the code field to two narrow cells instead of
		// stretching across the panel.
		jPanelClassCodeDesignated.setLayout(new GridLayout(0, 7, 0, 0));
		jRadioButtonClassCodeDesignation.setSelected(true);
		jPanelClassCodeDesignated.add(jRadioButtonClassCodeDesignation);
		// The initial value is 7521, which is also the fallback that getClassCodeDesignation
		// returns.
		jTextFieldClassCodeDesignation.setText("7521");
		jTextFieldClassCodeDesignation.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelClassCodeDesignated.add(jTextFieldClassCodeDesignation);
		jPanelGetDate.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "取得年月　例　2312　、　未入力は 0000", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		
		jPanelCenter.add(jPanelGetDate);
		jPanelGetDate.setLayout(new GridLayout(0, 7, 0, 0));
		// The initial text is four characters, so getGetDate returns it unchanged unless it is
		// edited or loaded from the INI.
		jTextFieldGetDate.setText("2312");
		jTextFieldGetDate.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelGetDate.add(jTextFieldGetDate);
		jPanelCenter.add(jLabelSpace2);

		jTextFieldSaveDm.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveDm.setText("選択...");
		jButtonSaveDm.addActionListener(new ActionListener() {
			/**
			 * DM選択保存ボタン
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				// The output chooser uses the DM input's file/folder radio, so the output mode
				// always follows the input DM mode.
				DialogSave.selectSaveDm(jRadioButtonFileOrFolderFileDm.isSelected(), jTextFieldSaveDm,
						appMediator.getLandFrame());
			}
		});
		jPanelSaveDm.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル出力", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveDm.setLayout(bl_jPanelSaveDm);
		jPanelSaveDm.add(jTextFieldSaveDm, BorderLayout.CENTER);
		jPanelSaveDm.add(jButtonSaveDm, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveDm);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new ActionListener() {
			/**
			 * ヘルプボタン
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DMAddElemFromShp0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");

		// The help button is added last, so the south panel reads OK, Cancel, save settings, open
		// settings, help.
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * INIファイルの設定内容を読み込み、あるいは保存します。
	 * 
	 * @param read
	 *            読み込みの場合 true 保存の場合 false
	 * @param pFileIni
	 *            INIファイル
	 */
	void updateIni(boolean read, File pFileIni) {

		// Created fresh on each call and keyed by menuName and classNameAction, so each menu keeps
		// its own settings.
		ixdefen.swing.DialogInit diToload = new ixdefen.swing.DialogInit(menuName, classNameAction);

		// 読み込み
		if (read == true) {
			// A null file means the default INI location; an explicit file is read by path and
			// reports through the land report.
			if (pFileIni == null) {
				diToload.readFile();
			} else {
				diToload.readFile(pFileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		
		// The same list of key/component pairs serves both reading and saving, so the keys must
		// stay identical, and any new setting needs its own line here to persist.
		diToload.updateIni(jRadioButtonFileOrFolderFileDm, "jRadioButtonFileOrFolderFileDm", read);
		diToload.updateIni(jRadioButtonFileOrFolderFolderDm, "jRadioButtonFileOrFolderFolderDm", read);
		diToload.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", read);

		diToload.updateIni(jRadioButtonFileOrFolderFileShp, "jRadioButtonFileOrFolderFileShp", read);
		diToload.updateIni(jRadioButtonFileOrFolderFolderShp, "jRadioButtonFileOrFolderFolderShp", read);
		diToload.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", read);

		diToload.updateIni(jRadioButtonClassCodeDesignation, "jRadioButtonClassCodeDesignation", read);
		diToload.updateIni(jTextFieldClassCodeDesignation, "jTextFieldClassCodeDesignation", read);
		diToload.updateIni(jTextFieldGetDate, "jTextFieldGetDate", read);
		diToload.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", read);

		// 保存
		if (read == false) {
			if (pFileIni == null) {
				diToload.saveFile();
			} else {
				diToload.saveFile(pFileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	/**
	 * 部品の入力可不可更新
	 */
	private void updateEnabled() {

	}

	/**
	 * 初期化
	 */
	void initialize() {

		// Resetting isOK lets a reused dialog avoid reporting an OK from an earlier showing.
		updateEnabled();

		isOK = false;
	}

	/**
	 * OKが押された場合を表す boolean 値を OKが押されたらtrue そうでないならfalse
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * DMの入力はファイルかフォルダか
	 * 
	 * @return ファイルならtrue フォルダなどならfalse
	 */
	boolean isFileOrFolderFileDm() {

		return jRadioButtonFileOrFolderFileDm.isSelected();
	}

	/**
	 * 入力DMファイル名
	 * 
	 * @return 入力DMファイル名
	 */
	String getOpenDm() {

		return jTextFieldOpenDm.getText();
	}

	/**
	 * SHAPEの入力はファイルかフォルダか
	 * 
	 * @return ファイルならtrue フォルダなどならfalse
	 */
	boolean isFileOrFolderFileShp() {

		return jRadioButtonFileOrFolderFileShp.isSelected();
	}
	
	
	/**
	 * 入力Shapeファイル名
	 * 
	 * @return 入力Shapeファイル名
	 */
	String getOpenShp() {

		return jTextFieldOpenShp.getText();
	}

	/**
	 * 作成する分類コード
	 * 
	 * @return 作成する分類コード
	 */
	int getClassCodeDesignation() {

		// The code falls back to 7521 when empty or out of range: "7821" returns 7821, while
		// "12345" or "999" returns 7521.
		String sBuf = jTextFieldClassCodeDesignation.getText();
		if (sBuf == null || sBuf.length() == 0)
			return 7521;
		// Whatever StringUtil.parseInt yields is accepted only if it lies between 1000 and 9999
		// inclusive.
		int iRet = StringUtil.parseInt(sBuf);
		if (1000 <= iRet && iRet <= 9999)
			return iRet;
		return 7521;
	}
	
	/**
	 * 取得年月（4文字でなければ "0000"）
	 * 
	 * @return 取得年月
	 */
	String getGetDate() {
		
		// Only the length is checked: "2312" and "ab12" pass unchanged, while "231", "" or "23120"
		// become "0000".
		String sBuf = jTextFieldGetDate.getText();
		if (sBuf == null)
			return "0000";
		if (sBuf.length() == 4)
			return sBuf;
		return "0000";
	}

	/**
	 * DM保存ファイル名
	 * 
	 * @return DM保存ファイル名
	 */
	String getSaveDm() {

		return jTextFieldSaveDm.getText();
	}

	/**
	 * このフレームを設定した親フレーム中央に設定します。
	 * 
	 * @param parent
	 *            親フレーム
	 */
	void setLocationToCenter(JFrame parent) {

		// The dialog's own size is used, so it must already be laid out (packed or sized) for the
		// centering to be correct.
		Dimension sizeMySelf = this.getSize();
		Dimension sizeParent = parent.getSize();

		Dimension sizeObj = this.getToolkit().getScreenSize();

		Point posParent = parent.getLocation();// 親の座標

		// The parent's position is offset by half the size difference; for example, a parent at
		// (100,50) of 800x600 and a dialog of 400x300 give (300,200).
		posParent.translate((sizeParent.width - sizeMySelf.width) / 2, (sizeParent.height - sizeMySelf.height) / 2);

		// Clamping keeps the dialog's right and bottom edges on screen and its origin
		// non-negative; if the dialog is larger than the screen, max pins it to 0.
		posParent.x = Math.max(0, Math.min(posParent.x, sizeObj.width - this.getSize().width));
		posParent.y = Math.max(0, Math.min(posParent.y, sizeObj.height - this.getSize().height));

		this.setLocation(posParent.x, posParent.y);
	}

	/**
	 * 入力チェックを行います。
	 * 
	 * @return 入力エラーが無ければtrue そうでなければfalse
	 */
	private boolean processCheckValid() {

		// The fields are checked in order and the first failure stops the check; the class code
		// and date are not checked because their getters fall back to defaults.
		if (!SwingUtil.checkString(menuName, "DM入力", jTextFieldOpenDm)) {
			return false;
		}

		if (!SwingUtil.checkString(menuName, "シェープ入力", jTextFieldOpenShp)) {
			return false;
		}

		if (!SwingUtil.checkString(menuName, "DM出力", jTextFieldSaveDm)) {
			return false;
		}

		return true;
	}

	/**
	 * OKボタン。
	 */
	private void processOk() {

		// On invalid input the dialog stays open and isOK keeps its previous value.
		if (processCheckValid() == false) {
			return;
		}

		// INIファイル保存
		updateIni(false, null);

		// isOK is set only after the settings have been saved to the default INI; dispose then
		// releases the modal wait in the caller.
		isOK = true;
		this.dispose();
	}

	/**
	 * キャンセルボタン
	 */
	private void processCancel() {
		// Cancel neither saves settings nor validates, and the caller sees false.
		isOK = false;
		this.dispose();
	}

	/**
	 * パラメータINIファイル保存
	 */
	private void processInitSave() {

		// A null result, such as when no file is chosen, skips saving entirely.
		File file = DialogInit.getFileSave(menuName, this);

		if (file != null) {
			// INIファイル保存
			updateIni(false, file);
		}
	}

	/**
	 * パラメータINIファイル開く
	 */
	private void processInitOpen() {

		// Loading from the chosen file overwrites the current values and then re-runs
		// updateEnabled through updateIni's read path.
		File file = DialogInit.getFileOpen(menuName, this);

		if (file != null) {
			// INIファイル開く
			updateIni(true, file);
		}

	}

}
