/*
 * Builds an options panel for reading photo CSV data: a point display size, a checkbox for taking
 * Z values from a TIN, and a choice of photo viewer, with buttons to save or open settings files
 * and to show help. Values live in the default settings set named by the title, or in a file the
 * user picks; updateIni handles both directions and both destinations. Callers read the options
 * through getPointSize, isTo3D and isViewerFax.
 */
package ixdefen.main.image;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;

/**
 * 写真CSV読み込みの設定パネル（ファイル選択の拡張パネル）
 */
class ImageReadPictureCsvPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private String title;
	/**
	 * Used only in updateIni, to pass the land report along when a chosen file is read or written.
	 */
	private AppMediator appMediator;

	private final JComboBox jComboBoxPointSize = new JComboBox();
	private final JCheckBox jCheckBoxTo3D = new JCheckBox("TINからZ値設定");
	private final JRadioButton jRadioButtonViewFax = new JRadioButton("フォトギャラリー、画像とFAXビューア");
	private final JRadioButton jRadioButtonViewPaint = new JRadioButton("ペイント");
	private final ButtonGroup buttonGroupViewer = new ButtonGroup();

	/**
	 * コンストラクタ
	 * @param title 設定の名前（メニュー名）
	 * @param appMediator AppMediator
	 */
	ImageReadPictureCsvPanel(String title, AppMediator appMediator) {
		this.title = title;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 項目を入れてから設定を読む
		SwingUtil.initializeComboBoxForPointSize3D(jComboBoxPointSize);
		// Reads the default settings set (null file) only now that the combo box has its items, so
		// a stored selection has items to land on.
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		this.setBorder(BorderFactory.createEtchedBorder());
		this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		JPanel jPanelSouth = new JPanel(new BorderLayout(0, 0));
		this.add(jPanelSouth);
		// Three stacked rows: point size, processing, viewer.
		JPanel jPanelCenter = new JPanel(new GridLayout(3, 1, 0, 0));
		jPanelCenter.setBorder(BorderFactory.createEtchedBorder());
		jPanelSouth.add(jPanelCenter, BorderLayout.CENTER);

		// 点表示サイズ
		JPanel jPanelPointSize = new JPanel(new BorderLayout(0, 0));
		jPanelPointSize.setBorder(new TitledBorder(null, "点の表示サイズ(ドット)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelPointSize.add(jComboBoxPointSize, BorderLayout.CENTER);
		jPanelCenter.add(jPanelPointSize);

		// 処理
		JPanel jPanelShori = new JPanel(new BorderLayout(0, 0));
		jPanelShori.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// TIN Z values and the first viewer are the defaults shown when the stored settings leave
		// these controls unchanged.
		jCheckBoxTo3D.setSelected(true);
		jPanelShori.add(jCheckBoxTo3D, BorderLayout.CENTER);
		jPanelCenter.add(jPanelShori);

		// ビューア
		JPanel jPanelViewer = new JPanel(new GridLayout(2, 1, 0, 0));
		jPanelViewer.setBorder(new TitledBorder(null, "写真画像のビューア", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jRadioButtonViewFax.setSelected(true);
		buttonGroupViewer.add(jRadioButtonViewFax);
		buttonGroupViewer.add(jRadioButtonViewPaint);
		jPanelViewer.add(jRadioButtonViewFax);
		jPanelViewer.add(jRadioButtonViewPaint);
		jPanelCenter.add(jPanelViewer);

		// 設定保存
		JPanel jPanel = new JPanel();
		jPanelSouth.add(jPanel, BorderLayout.SOUTH);
		JButton jButtonInitSave = new JButton("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jPanel.add(jButtonInitSave);
		JButton jButtonInitOpen = new JButton("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jPanel.add(jButtonInitOpen);
		JButton jButtonHelp = new JButton("ヘルプ");
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("ImageReadPictureCsvPanel");
			}
		});
		jPanel.add(jButtonHelp);
	}

	// iniファイル更新
	void updateIni(boolean read, File file) {
		// With a null file the default settings set is read or saved; with a file, its absolute
		// path is used and the land report from appMediator is passed along. Reading happens
		// before the controls are filled, saving after they are copied in.
		DialogInit dialogInit = new DialogInit(title);
		if (read) {
			if (file == null)
				dialogInit.readFile();
			else
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
		}
		dialogInit.updateIni(jComboBoxPointSize, "jComboBoxPointSize", null, read);
		dialogInit.updateIni(jCheckBoxTo3D, "jCheckBoxTo3D", read);
		dialogInit.updateIni(jRadioButtonViewFax, "jRadioButtonViewFax", read);
		dialogInit.updateIni(jRadioButtonViewPaint, "jRadioButtonViewPaint", read);
		if (!read) {
			if (file == null)
				dialogInit.saveFile();
			else
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
		}
	}

	void initialize() {
	}

	/**
	 * 妥当性チェック（選択肢だけなので常に妥当）
	 */
	boolean checkValid(String title, AppMediator appMediator) {
		// There is no typed input to check, so this never reports an error.
		return true;
	}

	// 点のサイズ
	int getPointSize() {
		// The combo index is zero-based, so adding one gives the size: index 0 gives 1 dot and
		// index 4 gives 5 dots; with no selection getSelectedIndex is -1 and the result is 0.
		return jComboBoxPointSize.getSelectedIndex() + 1;
	}

	boolean isTo3D() {
		return jCheckBoxTo3D.isSelected();
	}

	boolean isViewerFax() {
		// False means the paint viewer is selected, since the two viewer buttons share one group.
		return jRadioButtonViewFax.isSelected();
	}

	// 設定保存
	private void processInitSave() {
		// A null file leaves everything as it is; otherwise the current controls are written to
		// the chosen file.
		File file = DialogInit.getFileSave(title, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	// 設定を開く
	private void processInitOpen() {
		// A chosen file's values are loaded into the controls, replacing what is shown.
		File file = DialogInit.getFileOpen(title, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
