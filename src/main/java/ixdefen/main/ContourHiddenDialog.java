/*
 * Modal dialog that collects the options for the hidden-kind run: the target class codes through a
 * nested ElemSelectDialog, which polygon kinds to build, and whether to show the polygons and
 * write a report. Settings are read from the default store when it is constructed and written back
 * on OK; the save and open buttons use a chosen file through the same updateIni. The caller calls
 * initialize before each showing, then reads isOK and the getters after the modal call returns.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;

/**
 * 等高線間断区分 の ダイアログ
 */
class ContourHiddenDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set only by a valid OK; cleared by initialize and Cancel, so closing the window any other
	 * way reads as cancelled.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private ElemSelectDialog elemSelectDialogTarget;
	private final JButton jButtonTarget = new JButton("分類コード選択...");
	private final JPanel jPanelTarget = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxBridge = new JCheckBox("道路橋");
	private final JCheckBox jCheckBoxHouse = new JCheckBox("建物");
	private final JCheckBox jCheckBoxProjection = new JCheckBox("射影部(上端線と下端線)");
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxShowPolygon = new JCheckBox("ポリゴンを表示する");
	private final JCheckBox jCheckBoxReport = new JCheckBox("結果をレポートに出す");
	/**
	 * Counts are kept so the code selector can be reinitialized with current numbers each time it
	 * is opened.
	 */
	private int[] count2D;
	private int[] count3D;
	private boolean isExtend;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param count2D 分類コード毎の2次元の線の数
	 * @param count3D 分類コード毎の3次元の線の数
	 * @param isExtend 拡張DMの場合true
	 * @param frame 親のフレーム
	 * @param appMediator AppMediator
	 */
	ContourHiddenDialog(String menuName, int[] count2D, int[] count3D, boolean isExtend, JFrame frame, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		this.count2D = count2D;
		this.count3D = count3D;
		this.isExtend = isExtend;
		// Errors while building the components are printed, and construction still goes on to load
		// the settings.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Reading the settings also creates the code selector, so this must run before any getter
		// that uses elemSelectDialogTarget.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		setModal(true);
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("ContourHiddenDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelTarget.setLayout(new BorderLayout(0, 0));
		jPanelTarget.add(new JLabel("対象の分類コード "), BorderLayout.CENTER);
		jPanelTarget.add(jButtonTarget, BorderLayout.EAST);
		jButtonTarget.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The current selection is read back first, so reinitializing with fresh counts
				// keeps what the user chose; the array size matches the action's class-code
				// arrays.
				boolean[] codes = new boolean[10000];
				elemSelectDialogTarget.getSelectedCode(codes);
				elemSelectDialogTarget.initialize(count2D, count3D, codes, isExtend);
				elemSelectDialogTarget.setLocationRelativeTo(ContourHiddenDialog.this);
				elemSelectDialogTarget.setVisible(true);
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "間断区分を設定する線", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelTarget);
		jPanelCenter.add(jPanelSection0);
		// These are defaults applied before updateIni runs; stored values override them on read.
		jCheckBoxBridge.setSelected(true);
		jCheckBoxHouse.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "線を隠すポリゴン", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jCheckBoxBridge);
		jPanelSection1.add(jCheckBoxHouse);
		jPanelSection1.add(jCheckBoxProjection);
		jPanelCenter.add(jPanelSection1);
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jCheckBoxShowPolygon);
		jPanelSection2.add(jCheckBoxReport);
		jPanelCenter.add(jPanelSection2);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// One DialogInit keyed by the menu name reads or writes every control by its own key, so
		// reading and saving stay symmetric.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		boolean[] codesTarget = new boolean[10000];
		// On save the array is filled from the selector; on read it starts all false and updateIni
		// fills it from the stored settings.
		if (!isRead && elemSelectDialogTarget != null) {
			elemSelectDialogTarget.getSelectedCode(codesTarget);
		}
		dialogInit.updateIni(codesTarget, "elemSelectDialogTarget", isRead);
		// On every read a new selector is built, replacing any earlier one, and seeded with the
		// loaded codes.
		if (isRead) {
			elemSelectDialogTarget = new ElemSelectDialog(3, getTitle());
			elemSelectDialogTarget.initialize(count2D, count3D, codesTarget, isExtend);
			elemSelectDialogTarget.pack();
		}
		dialogInit.updateIni(jCheckBoxBridge, "jCheckBoxBridge", isRead);
		dialogInit.updateIni(jCheckBoxHouse, "jCheckBoxHouse", isRead);
		dialogInit.updateIni(jCheckBoxProjection, "jCheckBoxProjection", isRead);
		dialogInit.updateIni(jCheckBoxShowPolygon, "jCheckBoxShowPolygon", isRead);
		dialogInit.updateIni(jCheckBoxReport, "jCheckBoxReport", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param count2D 分類コード毎の2次元の線の数
	 * @param count3D 分類コード毎の3次元の線の数
	 * @param isExtend 拡張DMの場合true
	 */
	void initialize(int[] count2D, int[] count3D, boolean isExtend) {
		// The selector is not rebuilt here; the new counts reach it only when the code button is
		// pressed.
		isOK = false;
		this.count2D = count2D;
		this.count3D = count3D;
		this.isExtend = isExtend;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 対象の分類コード (選択された分類コードに true を入れる)
	 * @return int
	 */
	int getSelectedCode(boolean[] codes) {
		return elemSelectDialogTarget.getSelectedCode(codes);
	}

	/**
	 * 道路橋 の場合true
	 * @return boolean
	 */
	boolean isBridge() {
		return jCheckBoxBridge.isSelected();
	}

	/**
	 * 建物 の場合true
	 * @return boolean
	 */
	boolean isHouse() {
		return jCheckBoxHouse.isSelected();
	}

	/**
	 * 射影部(上端線と下端線) の場合true
	 * @return boolean
	 */
	boolean isProjection() {
		return jCheckBoxProjection.isSelected();
	}

	/**
	 * ポリゴンを表示する の場合true
	 * @return boolean
	 */
	boolean isShowPolygon() {
		return jCheckBoxShowPolygon.isSelected();
	}

	/**
	 * 結果をレポートに出す の場合true
	 * @return boolean
	 */
	boolean isReport() {
		return jCheckBoxReport.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		boolean[] codesTarget = new boolean[10000];
		// The selector returns how many codes are selected; zero or less blocks OK.
		if (elemSelectDialogTarget.getSelectedCode(codesTarget) <= 0) {
			JOptionPane.showMessageDialog(this, "分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (!jCheckBoxBridge.isSelected() && !jCheckBoxHouse.isSelected() && !jCheckBoxProjection.isSelected()) {
			appMediator.showWarningDialog(menuName, "ポリゴンの種類が選択されていません");
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// For example, a parent at (100,100) sized 800x600 and a dialog sized 300x200 give
		// (350,300).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The position is then clamped so the dialog stays on screen; if the dialog is larger than
		// the screen, its left or top edge is pinned at 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		// Settings go to the default store only after validation passes, so a rejected OK saves
		// nothing.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Opening a file rebuilds the code selector from that file, discarding the current
			// selection.
			updateIni(true, file);
		}
	}
}
