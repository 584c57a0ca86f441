/*
 * Modal Swing dialog holding the two settings of the DM information listing: the input folder and
 * the output CSV path, each with a chooser button. Both text fields are persisted through
 * DialogInit under keys named after the fields; the constructor reads them from the given ini file
 * or the default one, OK writes them to the default after validation, and the save and open
 * buttons write or read a user-picked file. The action calls initialize before showing it, then
 * reads isOK, getOpenDm and getSaveCsv after the dialog is disposed.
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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * DMの情報を調べる設定ダイアログを扱う。
 * 
 */
class DMListupInformation0Dialog extends JDialog  {
	
	private static final long serialVersionUID = 1L;
	
	// 参照
	private String menuName;
	/**
	 * Name of the calling action's class, passed with menuName to each DialogInit.
	 */
	private String classNameAction;
	// 結果
	private boolean isOK;
	
	// 参照情報
	private AppMediator appMediator;
	
	// 読み込み
	private final JTextField jTextFieldOpenDm = new JTextField();
	// ボタン
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonOpenDm = new JButton();
	private final JPanel jPanelOpenDm = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final BorderLayout bl_jPanelOpenDm = new BorderLayout();
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");
	
	/**
	 * ダイアログを生成する。
	 * 
	 * @param title        ダイアログのタイトル
	 * @param classNameParent  ダイアログを呼び出した側のクラス名。
	 *                         すなわち自分のクラス名ではない。
	 * @param file             指定されたiniファイル。null指定可。
	 * @param appMediator      アプリケーション・メディエータ
	 */
	DMListupInformation0Dialog(String title, String classNameParent,
		File file, AppMediator appMediator)
	{
		// ダイアログを作成する。
		setTitle(title + " --- 「バッチ処理(複数メニュー指定)」対応");
		
		// 参照情報
		menuName          = title;
		this.classNameAction = classNameParent;
		this.appMediator      = appMediator;
		
		// ダイアログを作成する。
		try {
			// Layout errors are printed and otherwise ignored, so the constructor still goes on to
			// read the ini.
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// refreshを行う。
		updateIni(true, file);
	}
	
	/**
	 * 各ダイアログコンポーネントを設定する。
	 *
	 * @throws Exception  例外
	 */
	private void jbInit() throws Exception {

		// 中央のコンポーネントを設定する。
		jPanelCenter.setLayout(new GridLayout(3, 0, 0, 0));
		
		// 南のコンポーネントを設定する。
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				DMListupInformation0Dialog.this.processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				DMListupInformation0Dialog.this.processButtonCancel();
			}
		});
		
		// モーダルとする。
		setModal(true);
		
		// Ini 保存と選択ボタン
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				DMListupInformation0Dialog.this.processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				DMListupInformation0Dialog.this.processButtonInitOpen();
			}
		});
		
		// 南のコンポーネントを張り付ける。
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave,null);
		jPanelSouth.add(jButtonInitOpen,null);
		
		
		// 入力フォルダ
		jTextFieldOpenDm.setHorizontalAlignment(JTextField.LEFT);
		jButtonOpenDm.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// The chooser writes the selected path directly into jTextFieldOpenDm.
				DialogOpen.selectOpenDm(
					/* allFiles= */ false,
					jTextFieldOpenDm, appMediator.getLandFrame()
				);
			}
		});
		jButtonOpenDm.setText("選択...");
		// The center grid has three rows in adding order: input folder panel, blank spacer label,
		// output CSV panel.
		jPanelCenter.add(jPanelOpenDm);
		jPanelOpenDm.setBorder(new TitledBorder(
			new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255),
				new Color(160, 160, 160)),
				"DMファイル（.dmと.kih）（入力フォルダ）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null, new Color(0, 0, 0)
		));
		jPanelOpenDm.setLayout(bl_jPanelOpenDm);
		jPanelOpenDm.add(jButtonOpenDm, BorderLayout.EAST);
		jPanelOpenDm.add(jTextFieldOpenDm, BorderLayout.CENTER);
		
		//ヘルプボタン
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				DialogHelp.processHelp("DMListupInformation0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);

		
		// The empty label only fills the middle grid row as spacing.
		jPanelCenter.add(jLabelSpace0);
		
		
		jPanelSaveCsv.setBorder(new TitledBorder(
			new EtchedBorder(EtchedBorder.LOWERED,new Color(255, 255, 255),
				new Color(160, 160, 160)),
				"情報の一覧のCSVファイル（出力ファイル）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null, new Color(0, 0, 0)
		));
		jPanelSaveCsv.setLayout(new BorderLayout());
		jTextFieldSaveCsv.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		
		jButtonSaveCsv.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				final int DM_TYPE = 0;
				// The chooser writes the chosen path directly into jTextFieldSaveCsv, with the
				// extension-adding option set.
				DialogSave.selectSaveCsv(
					/* addExtention= */ true,
					jTextFieldSaveCsv, DM_TYPE, appMediator.getLandFrame()
				);
			}
		});
		jButtonSaveCsv.setText("選択...");
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		
		jPanelCenter.add(jPanelSaveCsv);

		
		// ダイアログのペインに張り付ける。
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}
	
	/**
	 * 初期設定を読み書きする。
	 * 
	 * @param reading  true = 読み込み、false = 書き込み
	 * @param file     指定されたiniファイル。null指定可。
	 */
	void updateIni(boolean reading, File file) {
		// A new DialogInit is built on every call, so no state is carried between reads and
		// writes.
		final DialogInit dialogInit =
			new DialogInit(menuName, classNameAction);
		
		// 指定が無ければデフォルトファイル
		if (reading) {
			// When reading, the file is loaded before the field updates so they copy stored values
			// into the fields; when writing, the fields are copied first and the file is saved
			// afterwards.
			if (file == null) dialogInit.readFile();
			else              dialogInit.readFile(
				file.getAbsolutePath(), appMediator.getLandReport()
			);
		}

		// The key strings must stay the same for reading and writing, or saved settings no longer
		// load into these fields.
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", reading);
		dialogInit.updateIni(jTextFieldSaveCsv,"jTextFieldSaveCsv",reading);
		
		if (!reading) {
			// 指定が無ければデフォルトファイル
			if (file == null) dialogInit.saveFile();
			else              dialogInit.saveFile(
				file.getAbsolutePath(), appMediator.getLandReport()
			);
		} else updateEnabled();
	}
	
	/**
	 * enabledを設定する。
	 */
	private void updateEnabled() {
	}
	
	// ------------------------------------------------------------------
	// その他の外部向け処理
	// ------------------------------------------------------------------
	
	/**
	 * ダイアログを初期化する。
	 * ダイアログを表示する直前に呼ぶ。
	 */
	void initialize() {
		// Resetting here makes closing the window without either button count as cancel.
		isOK = false;
	}
	
	/**
	 * OKボタンが押されたかキャンセルボタンが押されたかを通知する。
	 * 
	 * @return  OKボタンが押された場合は true、
	 * キャンセルボタンが押された場合は false を返す。
	 */
	boolean isOK() {
		return isOK;
	}
	
	/**
	 * 入力のフォルダを通知する。
	 * 
	 * @return  入力のフォルダ
	 */
	String getOpenDm() {
		// Returns the raw text, which may be empty; the action checks for that itself.
		return jTextFieldOpenDm.getText();
	}
	
	/**
	 * 出力のCSVファイルを通知する。
	 * 
	 * @return  出力のCSVファイル
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}
	
	// ------------------------------------------------------------------
	// 正常処理
	// ------------------------------------------------------------------
	
	/**
	 * 入力チェックを行う。
	 * 問題があるなら、ロガーにメッセージを通知し、falseを返す。
	 * 
	 * @return  入力チェックOKならtrue。
	 */
	private boolean checkValid() {
		// 入力フォルダ
		if (!SwingUtil.checkString(
			menuName, "入力フォルダ", jTextFieldOpenDm)
		) return false;
		
		// Only the input folder is required; an empty CSV path passes and the action then skips
		// saving.
		return true;
	}
	
	/**
	 * ダイアログを中央に移動させる。
	 * 
	 * @param parent  親フレーム
	 */
	void setLocationToCenter(JFrame parent) {
		final Dimension dialogSize = this.getSize();
		final Dimension parentSize = parent.getSize();
		final Dimension desktopSize = this.getToolkit().getScreenSize();
		//角の座標を取得する
		final Point loc  = parent.getLocation();
		// The dialog is offset by half the size difference; a 1000x800 parent at (100,50) and a
		// 400x300 dialog give (400,300).
		final Point tail = new Point(loc);
		
		//中央に配置する
		tail.translate(
			(parentSize.width - dialogSize.width) / 2,
			(parentSize.height - dialogSize.height) / 2
		);
		
		//画面からはみ出すことがあるため、補正する
		tail.x = Math.max(0, Math.min(tail.x, desktopSize.width  - this.getSize().width));
		// Clamping keeps the dialog on screen: on a 1920-wide screen a 400-wide dialog gets x
		// between 0 and 1520.
		tail.y = Math.max(0, Math.min(tail.y, desktopSize.height - this.getSize().height));
		
		// ダイアログを移動する。
		this.setLocation(tail.x, tail.y);
	}
	
	/**
	 * OKボタンを押したときの処理を行う。
	 * エラーのときは何もしない。
	 */
	private void processButtonOK() {
		// On failed validation the dialog stays open and isOK stays false.
		if (!checkValid()) return;
		
		// The settings are saved to the default ini on every OK, before the action starts
		// processing.
		updateIni(/* reading= */ false, /* file= */ null);
		
		isOK = true;
		// Disposing ends the modal setVisible call in the action, which then reads isOK.
		dispose();
	}
	
	/**
	 * キャンセルボタンを押したときの処理を行う。
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}
	
	/**
	 * 設定を保存するボタンを押したときの処理を行う。
	 */
	private void processButtonInitSave() {
		final File fileSave = DialogInit.getFileSave(menuName, this);
		// A null file means the chooser was cancelled, so nothing is saved.
		if (fileSave != null) updateIni(/* reading= */ false, fileSave);
	}
	
	/**
	 * 設定を開くボタンを押したときの処理を行う。
	 */
	private void processButtonInitOpen() {
		final File fileOpen = DialogInit.getFileOpen(menuName, this);
		// A null file means the chooser was cancelled, so the fields keep their current values.
		if (fileOpen != null) updateIni(/* reading= */ true, fileOpen);
	}
	
}
