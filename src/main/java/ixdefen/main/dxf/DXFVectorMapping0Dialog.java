/*
 * Modal Swing dialog that lets the user choose which of TIN 0 to 2 and the LOD terrain to refer
 * to, and whether polylines and points are mapped. Checkbox states are loaded from a settings
 * store keyed by the dialog title when the dialog is built, saved back on OK, and can also be
 * saved to or read from a file the user picks. The caller runs initialize before each showing, so
 * that only the choices that exist are enabled and isOK is reset. setVisible(true) then blocks
 * until OK or cancel disposes the dialog, after which the caller reads isOK and the checkbox
 * getters.
 */
package ixdefen.main.dxf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;

public class DXFVectorMapping0Dialog extends JDialog {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Set true only by processOk and reset by initialize and cancel, so a window-close leaves it
	 * false.
	 */
	private boolean			isOK;
	private AppMediator appMediator;
	
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JPanel jPanelReferTin = new JPanel();
	private final JCheckBox jCheckBoxReferTin0 = new JCheckBox();
	private final JCheckBox jCheckBoxReferTin1 = new JCheckBox();
	private final JCheckBox jCheckBoxReferTin2 = new JCheckBox();
	private final GridLayout gl_jPanelReferTin = new GridLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton();
	/**
	 * The fourth row of the reference panel; enabled only when an LOD TIN is present.
	 */
	private final JCheckBox jCheckBoxReferLod0 = new JCheckBox("LOD (*.0000.lod)");
	private final JPanel jPanelMain = new JPanel();
	private final JPanel jPanelNorth = new JPanel();
	private final JLabel jLabelString0 = new JLabel("DXFのエンティティをTIN上に3D表示します");
	private final JLabel jLabelString1 = new JLabel("別のDXFファイルとして3D表示します");
	private final JLabel jLabelString2 = new JLabel("ポリラインには、TINの三角形との交点を挿入します");
	private final JPanel jPanelDescription = new JPanel();
	private final JPanel jPanelEntity = new JPanel();
	private final JCheckBox jCheckBoxEntityPolyline = new JCheckBox("ポリライン");
	private final JCheckBox jCheckBoxEntityPoint = new JCheckBox("ポイント");
	

	public DXFVectorMapping0Dialog(String titleMessage, AppMediator appMediator_p) {
		this.setTitle(titleMessage);
		appMediator = appMediator_p;

		try {
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		// Loads the stored checkbox states from the default settings file as soon as the
		// components exist, so the first showing starts from the last saved choices.
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		getContentPane().setLayout(borderLayout1);
		// Dispose only hides and releases the window; the component states survive, which lets the
		// caller read them afterwards and show the same dialog again.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Modal so setVisible returns only after the user finishes, which the action relies on
		// before reading isOK.
		setModal(true);
		getContentPane().add(jPanelMain, BorderLayout.CENTER);
		jPanelMain.setLayout(new BorderLayout(0, 0));

		// Explicit black title text on the system titled-border style.
		jPanelReferTin.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "参照するTIN（データパネルでのノード名）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelReferTin.setLayout(gl_jPanelReferTin);

		// Default selections before stored settings override them: TIN0 and both entity kinds are
		// on, TIN1, TIN2 and LOD are off.
		jCheckBoxReferTin0.setSelected(true);
		jCheckBoxReferTin0.setText("TIN0 TIN");
		jCheckBoxReferTin1.setText("TIN1");
		jCheckBoxReferTin2.setText("TIN2");
		gl_jPanelReferTin.setColumns(1);
		// Four rows in one column hold the three TIN boxes and the LOD box.
		gl_jPanelReferTin.setRows(4);

		jPanelMain.add(jPanelCenter);
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		jPanelCenter.add(jPanelReferTin, BorderLayout.CENTER);
		jPanelReferTin.add(jCheckBoxReferTin0, null);
		jPanelReferTin.add(jCheckBoxReferTin1, null);
		jPanelReferTin.add(jCheckBoxReferTin2, null);
		jPanelReferTin.add(jCheckBoxReferLod0);

		jPanelEntity.setBorder(new TitledBorder(null, "対象のDXFのエンティティ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelEntity, BorderLayout.SOUTH);
		// Two rows, polyline above point, with the column count left to follow.
		jPanelEntity.setLayout(new GridLayout(2, 0, 0, 0));
		jCheckBoxEntityPolyline.setSelected(true);
		jPanelEntity.add(jCheckBoxEntityPolyline);
		jCheckBoxEntityPoint.setSelected(true);
		jPanelEntity.add(jCheckBoxEntityPoint);

		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				processOk();
			}
		});

		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				processCancel();
			}
		});

		jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);
		jPanelSouth.setBorder(BorderFactory.createEtchedBorder());

		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);

		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				processInitSave();
			}
		});
		jButtonInitSave.setText("設定を保存");
		jPanelSouth.add(jButtonInitSave);

		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				processInitOpen();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jPanelSouth.add(jButtonInitOpen);

		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				// Help is looked up by this class's simple name, the same key the action uses for
				// its no-data message.
				DialogHelp.processHelp(DXFVectorMapping0Dialog.class.getSimpleName());
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);

		jPanelMain.add(jPanelNorth, BorderLayout.NORTH);
		jPanelNorth.setLayout(new BorderLayout(0, 0));

		jPanelDescription.setBorder(new TitledBorder(null, "説明", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelNorth.add(jPanelDescription);
		// Four rows with three labels, so one row is left empty.
		jPanelDescription.setLayout(new GridLayout(4, 0, 0, 0));

		jPanelDescription.add(jLabelString0);
		jPanelDescription.add(jLabelString1);
		jPanelDescription.add(jLabelString2);

	}

	/**
	 * The same six keys are used in both directions: with isLoad true the stored values are read
	 * (from file_p, or the default store when it is null) and pushed into the checkboxes, and with
	 * false the checkbox states are written out.
	 */
	public void updateIni(boolean isLoad, File file_p) {
		// 保存された設定値を読み込む、または設定値を保存する
		DialogInit init = new DialogInit(getTitle());
		if (isLoad) {
			// Reading from a chosen file reports through the application's report object, while
			// the default store call takes no reporter.
			if (file_p == null)	init.readFile();
			else				init.readFile(file_p.getAbsolutePath(), appMediator.getLandReport());
		}

		init.updateIni(jCheckBoxReferTin0, "jCheckBoxReferTin0", isLoad);
		init.updateIni(jCheckBoxReferTin1, "jCheckBoxReferTin1", isLoad);
		init.updateIni(jCheckBoxReferTin2, "jCheckBoxReferTin2", isLoad);
		init.updateIni(jCheckBoxReferLod0, "jCheckBoxReferLod0", isLoad);
		init.updateIni(jCheckBoxEntityPolyline, "jCheckBoxEntityPolyline", isLoad);
		init.updateIni(jCheckBoxEntityPoint, "jCheckBoxEntityPoint", isLoad);

		if (isLoad == false) {
			if (file_p == null)	init.saveFile();
			else				init.saveFile(file_p.getAbsolutePath(), appMediator.getLandReport());
		} else {
			updateEnabled();
		}
	}
	private void updateEnabled() {
	}

	/**
	 * Disabling reflects what is loaded now; a box may stay selected while disabled, so the action
	 * still checks each returned tile and the LOD state for null.
	 */
	public void initialize(boolean contentsPolyline_p, boolean contentsPoint_p) {
		jCheckBoxReferTin0.setEnabled(appMediator.hasMapTin(0));
		jCheckBoxReferTin1.setEnabled(appMediator.hasMapTin(1));
		jCheckBoxReferTin2.setEnabled(appMediator.hasMapTin(2));
		jCheckBoxReferLod0.setEnabled(appMediator.hasLodTin());
		jCheckBoxEntityPolyline.setEnabled(contentsPolyline_p);
		jCheckBoxEntityPoint.setEnabled(contentsPoint_p);
		// Cleared on every showing so an OK from an earlier run cannot carry over.
		isOK = false;
	}
	
	private boolean checkValid() {
		return true;
	}

	boolean isOK() {
		return isOK;
	}
	boolean isReferTin0() {
		return jCheckBoxReferTin0.isSelected();
	}
	boolean isReferTin1() {
		return jCheckBoxReferTin1.isSelected();
	}
	boolean isReferTin2() {
		return jCheckBoxReferTin2.isSelected();
	}
	boolean isReferLod0() {
		return jCheckBoxReferLod0.isSelected();
	}
	boolean isEntityPolyline() {
		return jCheckBoxEntityPolyline.isSelected();
	}
	boolean isEntityPoint() {
		return jCheckBoxEntityPoint.isSelected();
	}

	public void setLocationToCenter(JFrame parentFrm) {
		Dimension dlgSize = this.getSize();
		Dimension frmSize = parentFrm.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point phLocation = parentFrm.getLocation();

		// Offsets the frame's corner by half the size difference; for an 800x600 frame at (100,
		// 50) and a 300x200 dialog the corner moves to (350, 250).
		phLocation.translate((frmSize.width - dlgSize.width) / 2, (frmSize.height - dlgSize.height) / 2);
		// Clamps into the screen so the dialog stays fully visible; on a 1920-wide screen x stays
		// between 0 and 1620 for that 300-wide dialog.
		phLocation.x = Math.max(0, Math.min(phLocation.x, screenSize.width - this.getSize().width));
		phLocation.y = Math.max(0, Math.min(phLocation.y, screenSize.height - this.getSize().height));

		this.setLocation(phLocation.x, phLocation.y);
	}

	private void processOk() {
		// このダイアログの値を調べる
		if (this.checkValid() == false)
			return;
		
		// このダイアログの結果の保存
		updateIni(false, null);
		// Settings are saved before the flag is set and the dialog is disposed, so the stored
		// choices match what the action is about to read.
		isOK = true;
		
		// このダイアログを閉じる
		this.dispose();
	} // processOk()
	private void processCancel() {
		isOK = false;
		// このダイアログを閉じる
		this.dispose();
	}
	private void processInitSave() {
		// A null file means the user cancelled the chooser, so nothing is saved.
		File file = DialogInit.getFileSave(getTitle(), this);
		if (file != null) {
			updateIni(false, file);
		}
	}
	private void processInitOpen() {
		File file = DialogInit.getFileOpen(getTitle(), this);
		if (file != null) {
			// Loading from a file changes only the checkbox states; it does not close the dialog
			// or set isOK.
			updateIni(true, file);
		}
	}
} // DXFVectorMapping0Dialog
