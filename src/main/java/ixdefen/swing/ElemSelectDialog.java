/*
 * Modal dialog that wraps an ElemSelectTable so the user can pick codes in bulk. The initialize
 * overloads forward counts and preset selections to the table. Callers then read the chosen codes
 * back through getSelectedCode or getSelectedCount. Buttons select all, clear, close, open help
 * and, optionally, save the table as CSV, with the result reported through an optional Reportable.
 */
package ixdefen.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ixdefen.file.csv.CSVFileFilter;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;

public class ElemSelectDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * The table type given to ElemSelectTable, which sets three, four or five column widths from
	 * it.
	 */
	public static final int ELEM_TABLE_CN = 0;
	public static final int ELEM_TABLE_C2N = 1;
	public static final int ELEM_TABLE_C3N = 2;
	public static final int ELEM_TABLE_C23N = 3;
	public static final int ELEM_TABLE_C233N = 4;
	
	private ElemSelectTable elemSelectTable;
	/**
	 * Created on the first save and then reused, so later saves open in the folder it last showed.
	 */
	private JFileChooser jFileChooser;
	/**
	 * May be null, in which case save results are not reported.
	 */
	private Reportable reportable;

	private JPanel jPanelNorth = new JPanel();
	private JPanel jPanelCenter = new JPanel();
	private JPanel jPanelSouth = new JPanel();

	private JButton jButtonAll = new JButton();
	private JButton jButtonClear = new JButton();
	private JButton jButtonClose = new JButton();

	private JScrollPane jScrollPane1 = new JScrollPane();

	private BorderLayout borderLayout2 = new BorderLayout();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JButton jButtonSave = new JButton();

	/**
	 * デフォルトコンストラクタ
	 */
	public ElemSelectDialog() {
		// Opens a C23N table with a fixed title and no save button.
		this(ELEM_TABLE_C23N, "test");
	}

	/**
	 * コンストラクタ
	 */
	public ElemSelectDialog(int tableType, String title) {
		this(tableType, title, false, null);
	}

	/**
	 * コンストラクタ
	 */
	public ElemSelectDialog(int tableType, String title, boolean useSave, Reportable reportable) {
		// The table must exist before jbInit, which styles it and places it in the scroll pane.
		elemSelectTable = new ElemSelectTable(tableType);
		setTitle(title);
		this.reportable = reportable;
		try {
			// A failure while building the layout is only printed, and the dialog is still
			// constructed.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// jbInit always adds the save button, so it is removed here when saving is not wanted.
		if(!useSave) jPanelSouth.remove(jButtonSave);
	}
	
	/**
	 * 画面構築
	 */
	private void jbInit() throws Exception {
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// Modal, so show blocks the caller until close or dispose.
		setModal(true);
		getContentPane().setLayout(borderLayout2);
		jButtonAll.setText("すべて選択");
		jButtonAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonAll_actionPerformed(e);
			}
		});
		jButtonClear.setText("すべて解除");
		jButtonClear.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonClear_actionPerformed(e);
			}
		});
		jButtonClose.setText("閉じる");
		jButtonClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonClose_actionPerformed(e);
			}
		});
		jScrollPane1.setDoubleBuffered(true);
		jScrollPane1.setPreferredSize(new Dimension(400, 425));
		elemSelectTable.setBackground(new Color(236, 233, 216));
		jPanelCenter.setLayout(borderLayout1);
		jPanelCenter.setPreferredSize(new Dimension(400, 425));
		jButtonSave.setText("保存");
		jButtonSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonSave_actionPerformed(e);
			}
		});
		jScrollPane1.setViewportView(elemSelectTable);
		jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
		jPanelCenter.add(jScrollPane1, BorderLayout.CENTER);
		jPanelSouth.add(jButtonClose, null);
		jPanelSouth.add(jButtonAll, null);
		jPanelSouth.add(jButtonClear, null);
		jPanelSouth.add(jButtonSave, null);
		getContentPane().add(jPanelNorth, BorderLayout.NORTH);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		
		// jButtonHelp is declared further down, but field initializers run before the constructor
		// body, so it is already set here.
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("ElemSelectDialog");				
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * 初期化
	 */
	public void initialize(
		int [] primaryCounts,
		int [] secondaryCounts,
		boolean useSelect) {
		// A null secondary array and ctr -1 are passed on. The two given count arrays land in the
		// table's primary and tertiary slots.
		elemSelectTable.initialize(primaryCounts, null, secondaryCounts, null, useSelect, -1);
	}

	/**
	 * 初期化
	 */
	public void initialize(
			int [] primaryCounts,
			int [] secondaryCounts,
			boolean [] selects,
			boolean useSelect) {
			elemSelectTable.initialize(primaryCounts, null, secondaryCounts, selects, useSelect, -1);
	}

	/**
	 * 初期化
	 */
	public void initialize(
		int [] primaryCounts,
		int [] secondaryCounts,
		int [] tertiaryCounts,
		boolean [] selects,
		boolean useSelect) {
		// Same as the full overload with ctr fixed at -1.
		elemSelectTable.initialize(primaryCounts, secondaryCounts, tertiaryCounts, selects, useSelect, -1);
	}

	/**
	 * 初期化
	 */
	public void initialize(
		int [] primaryCounts,
		int [] secondaryCounts,
		int [] tertiaryCounts,
		boolean [] selects,
		boolean useSelect,
		int ctr) {
		elemSelectTable.initialize(primaryCounts, secondaryCounts, tertiaryCounts, selects, useSelect, ctr);
	}

	/**
	 * 選択された形状コードを取得
	 * @return int 取得件数
	 */
	public int getSelectedCode(boolean [] codeSelect) {
		// Marks each selected code's index true in codeSelect, which must be long enough for every
		// code. Returns the number of selected rows.
		return elemSelectTable.getSelectedCode(codeSelect);
	}

	/**
	 * 選択された形状コードを取得
	 */
	public int[] getSelectedCode() {
		// Returns null, not an empty array, when nothing is selected.
		return elemSelectTable.getSelectedCode();
	}

	/**
	 * 選択された形状コードの数を取得
	 */
	public int getSelectedCount() {
		return elemSelectTable.getSelectedCount();
	}

	/**
	 * ファイルに保存
	 */
	private void saveFile() {
		// After the warning the method still continues, so an empty selection is saved with no
		// rows marked.
		if(elemSelectTable.getSelectedCount() == 0) {
			JOptionPane.showMessageDialog(this, "分類コードが選択されていません", getTitle(), JOptionPane.WARNING_MESSAGE);
		}

		if(jFileChooser == null) {
			jFileChooser = new JFileChooser();
			jFileChooser.setFileFilter(new CSVFileFilter());
			// Starts the chooser in the folder stored by LastFolder. setFolderName records the
			// chosen file's folder with the same 320.
			LastFolder.updateCurrentDirectory(jFileChooser, 320);
		}
		//ダイアログを表示 (“保存”ボタンが押されたとき)
		if (jFileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return;
		//選択されたファイルを取得する
		File selectedFile = jFileChooser.getSelectedFile();
		if(selectedFile == null) return;
		LastFolder.setFolderName(selectedFile, 320, "csv");
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(selectedFile);
			BufferedOutputStream bufferedOutputStream =	new BufferedOutputStream(fileOutputStream);
			PrintStream p = new PrintStream(bufferedOutputStream);
			elemSelectTable.saveCsv(p);
			// Closing flushes the buffered stream before success is reported.
			p.close();
			if(reportable != null) reportable.report(Reportable.REPORT,
				selectedFile.getAbsolutePath() + "を保存しました");
		}
		catch (FileNotFoundException ex) {
			// Reports only a file that cannot be opened for writing.
			if(reportable != null) reportable.report(Reportable.WARNING,
				selectedFile.getAbsolutePath() + "が保存できません");
		}
	}
	
	/**
	 * ダイアログの位置を中央に設定
	 */
	public void setLocationToCenter(JFrame refFrame) {
		Dimension dialogSize = getSize();
		Dimension frameSize = refFrame.getSize();
		Dimension caption = getToolkit().getScreenSize();
		Point p = refFrame.getLocation();
		// For example, a frame at (100,100) sized 800x600 with a 400x300 dialog gives (300,250)
		// before clamping to the screen.
		p.translate((frameSize.width - dialogSize.width) / 2,
			(frameSize.height - dialogSize.height) / 2);
    p.x = Math.max( 0, Math.min( p.x, caption.width - getSize().width));
    p.y = Math.max(0, Math.min(p.y, caption.height - getSize().height));
		setLocation(p.x, p.y);
	}
	
	//****まずはすべてのイベントから****
	/**
	 * すべて選択
	 */
	private void jButtonAll_actionPerformed(ActionEvent e) {
		elemSelectTable.selectAll();
	}

	/**
	 * すべて解除
	 */
	private void jButtonClear_actionPerformed(ActionEvent e) {
		elemSelectTable.clearSelection();
	}

	/**
	 * ウィンドウを閉じる
	 */
	private void jButtonClose_actionPerformed(ActionEvent e) {
		// Closing does not clear the table, so its selection can still be read after the modal
		// show returns.
		dispose();
	}
	/**
	 * Added to the south panel last, after the save button.
	 */
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * 保存ボタン
	 */
	private void jButtonSave_actionPerformed(ActionEvent e) {
		saveFile();
	}
}
