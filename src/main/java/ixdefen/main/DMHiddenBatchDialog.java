/*
 * Shows a modal settings dialog whose checkboxes and two code-selection sub-dialogs are read by
 * the caller through the is... and getSelectedCode... accessors after it closes and isOK() reports
 * true. The constructor builds the components and then loads the saved settings with updateIni.
 * That method is also the only place the two ElemSelectDialog instances are created, so the
 * code-selection buttons depend on that load having run. OK writes the settings to the default ini
 * before closing, while the save and open buttons write or read a user-chosen file through the
 * same updateIni path. initialize lets one instance be reused for a new run with fresh line
 * counts.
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
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;

/**
 * 間断区分の一括設定 の ダイアログ
 */
class DMHiddenBatchDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * True only after OK; initialize and Cancel set it back to false.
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
	private final JCheckBox jCheckBoxConfirmBridge = new JCheckBox("道路橋のポリゴンを表示する");
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxFigurePriority = new JCheckBox("山型の線の間断区分を設定する");
	/**
	 * Created in updateIni on every read, not here, so it stays null until the constructor's load
	 * has run.
	 */
	private ElemSelectDialog elemSelectDialogFigurePriority;
	private final JButton jButtonFigurePriority = new JButton("分類コード選択...");
	private final JPanel jPanelFigurePriority = new JPanel();
	private final JCheckBox jCheckBoxFigurePrioritySkipBridge = new JCheckBox("道路橋の下は除く");
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxBridgeOff = new JCheckBox("道路橋のポリゴン内の線の間断区分を設定する");
	private ElemSelectDialog elemSelectDialogBridgeOff;
	private final JButton jButtonBridgeOff = new JButton("分類コード選択...");
	private final JPanel jPanelBridgeOff = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JCheckBox jCheckBoxReport = new JCheckBox("結果をレポートに出す");
	/**
	 * Line counts per classification code, passed to the selection dialogs each time they are
	 * opened; initialize replaces them.
	 */
	private int[] classCodeCount;
	private int[] figureKindCount;
	private boolean isExtend;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classCodeCount 分類コード毎の2次元の線の数
	 * @param figureKindCount 分類コード毎の3次元の線の数
	 * @param isExtend 拡張DMの場合true
	 * @param frame 親のフレーム
	 * @param appMediator AppMediator
	 */
	DMHiddenBatchDialog(String menuName, int[] classCodeCount, int[] figureKindCount, boolean isExtend, JFrame frame, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		this.classCodeCount = classCodeCount;
		this.figureKindCount = figureKindCount;
		this.isExtend = isExtend;
		// Errors while building the components are only printed, so the dialog still loads its
		// settings and packs afterwards.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Reading the settings here creates both selection dialogs; without it the code-selection
		// buttons and the getSelectedCode accessors would reach null fields.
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
				DialogHelp.processHelp("DMHiddenBatchDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelSection0.setBorder(new TitledBorder(null, "確認", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jCheckBoxConfirmBridge);
		jPanelCenter.add(jPanelSection0);
		jCheckBoxFigurePriority.setSelected(true);
		jPanelFigurePriority.setLayout(new BorderLayout(0, 0));
		jPanelFigurePriority.add(new JLabel("対象の分類コード "), BorderLayout.CENTER);
		jPanelFigurePriority.add(jButtonFigurePriority, BorderLayout.EAST);
		// Copies the current selection into a fresh array sized for codes 0 to 9999, then
		// reinitialises the sub-dialog with the counts and extend flag from the latest initialize
		// call, so the list shows new data while keeping the ticks.
		jButtonFigurePriority.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean[] codes = new boolean[10000];
				elemSelectDialogFigurePriority.getSelectedCode(codes);
				elemSelectDialogFigurePriority.initialize(classCodeCount, figureKindCount, codes, isExtend);
				elemSelectDialogFigurePriority.setLocationRelativeTo(DMHiddenBatchDialog.this);
				elemSelectDialogFigurePriority.setVisible(true);
			}
		});
		jCheckBoxFigurePrioritySkipBridge.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "山型優先", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jCheckBoxFigurePriority);
		jPanelSection1.add(jPanelFigurePriority);
		jPanelSection1.add(jCheckBoxFigurePrioritySkipBridge);
		jPanelCenter.add(jPanelSection1);
		jPanelBridgeOff.setLayout(new BorderLayout(0, 0));
		jPanelBridgeOff.add(new JLabel("対象の分類コード "), BorderLayout.CENTER);
		jPanelBridgeOff.add(jButtonBridgeOff, BorderLayout.EAST);
		// Same reopen sequence as the mountain-shape button, applied to the bridge selection.
		jButtonBridgeOff.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean[] codes = new boolean[10000];
				elemSelectDialogBridgeOff.getSelectedCode(codes);
				elemSelectDialogBridgeOff.initialize(classCodeCount, figureKindCount, codes, isExtend);
				elemSelectDialogBridgeOff.setLocationRelativeTo(DMHiddenBatchDialog.this);
				elemSelectDialogBridgeOff.setVisible(true);
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "道路橋", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jCheckBoxBridgeOff);
		jPanelSection2.add(jPanelBridgeOff);
		jPanelCenter.add(jPanelSection2);
		jPanelSection3.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection3.add(jCheckBoxReport);
		jPanelCenter.add(jPanelSection3);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// Every key is visited in the same order in both directions, so this one method keeps
		// reading and writing in step.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jCheckBoxConfirmBridge, "jCheckBoxConfirmBridge", isRead);
		dialogInit.updateIni(jCheckBoxFigurePriority, "jCheckBoxFigurePriority", isRead);
		// On write, the array is filled from the current selection before it is stored. On read,
		// it starts all false, is passed to dialogInit.updateIni, and then becomes the initial
		// selection of the new sub-dialog.
		boolean[] codesFigurePriority = new boolean[10000];
		if (!isRead && elemSelectDialogFigurePriority != null) {
			elemSelectDialogFigurePriority.getSelectedCode(codesFigurePriority);
		}
		dialogInit.updateIni(codesFigurePriority, "elemSelectDialogFigurePriority", isRead);
		if (isRead) {
			// Each read builds a new selection dialog that replaces the earlier one, so selections
			// that were never saved are dropped when a settings file is opened.
			elemSelectDialogFigurePriority = new ElemSelectDialog(3, getTitle());
			elemSelectDialogFigurePriority.initialize(classCodeCount, figureKindCount, codesFigurePriority, isExtend);
			elemSelectDialogFigurePriority.pack();
		}
		dialogInit.updateIni(jCheckBoxFigurePrioritySkipBridge, "jCheckBoxFigurePrioritySkipBridge", isRead);
		dialogInit.updateIni(jCheckBoxBridgeOff, "jCheckBoxBridgeOff", isRead);
		boolean[] codesBridgeOff = new boolean[10000];
		if (!isRead && elemSelectDialogBridgeOff != null) {
			elemSelectDialogBridgeOff.getSelectedCode(codesBridgeOff);
		}
		dialogInit.updateIni(codesBridgeOff, "elemSelectDialogBridgeOff", isRead);
		if (isRead) {
			elemSelectDialogBridgeOff = new ElemSelectDialog(3, getTitle());
			elemSelectDialogBridgeOff.initialize(classCodeCount, figureKindCount, codesBridgeOff, isExtend);
			elemSelectDialogBridgeOff.pack();
		}
		dialogInit.updateIni(jCheckBoxReport, "jCheckBoxReport", isRead);
		// The file is written only after every component has been put into dialogInit, so it holds
		// one complete set of settings.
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
	 * @param classCodeCount 分類コード毎の2次元の線の数
	 * @param figureKindCount 分類コード毎の3次元の線の数
	 * @param isExtend 拡張DMの場合true
	 */
	void initialize(int[] classCodeCount, int[] figureKindCount, boolean isExtend) {
		// Only the OK flag and the line data are reset; checkbox states and code selections stay
		// as last loaded or chosen.
		isOK = false;
		this.classCodeCount = classCodeCount;
		this.figureKindCount = figureKindCount;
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
	 * 道路橋のポリゴンを表示する の場合true
	 * @return boolean
	 */
	boolean isConfirmBridge() {
		return jCheckBoxConfirmBridge.isSelected();
	}

	/**
	 * 山型の線の間断区分を設定する の場合true
	 * @return boolean
	 */
	boolean isFigurePriority() {
		return jCheckBoxFigurePriority.isSelected();
	}

	/**
	 * 対象の分類コード (選択された分類コードに true を入れる)
	 * @return int
	 */
	int getSelectedCodeFigurePriority(boolean[] codes) {
		// The sub-dialog fills codes and its int result is returned unchanged; this class always
		// uses arrays of 10000 for it.
		return elemSelectDialogFigurePriority.getSelectedCode(codes);
	}

	/**
	 * 道路橋の下は除く の場合true
	 * @return boolean
	 */
	boolean isFigurePrioritySkipBridge() {
		return jCheckBoxFigurePrioritySkipBridge.isSelected();
	}

	/**
	 * 道路橋のポリゴン内の線の間断区分を設定する の場合true
	 * @return boolean
	 */
	boolean isBridgeOff() {
		return jCheckBoxBridgeOff.isSelected();
	}

	/**
	 * 対象の分類コード (選択された分類コードに true を入れる)
	 * @return int
	 */
	int getSelectedCodeBridgeOff(boolean[] codes) {
		return elemSelectDialogBridgeOff.getSelectedCode(codes);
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
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres the dialog on the parent and then clamps it to the screen. Example: parent at
		// (1000, 0) sized 800x600, dialog 400x300, screen 1280x1024. The shift of (200, 150) gives
		// (1200, 150); x is clamped to 1280-400 = 880 and y stays 150.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// If the dialog is larger than the screen, the min result goes negative and max(0, …) pins
		// the dialog to the left or top edge.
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
		// The settings are written to the default ini before the flag is set, so a dialog later
		// built for this menu name starts from these choices.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved, but the components keep whatever the user changed, so a reused
		// instance shows those values next time.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file leaves both the settings and the file untouched.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces the checkbox states and rebuilds both selection dialogs from the chosen
		// file; read messages go to the application's LandReport.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
