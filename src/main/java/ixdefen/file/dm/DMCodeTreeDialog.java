/*
 * Modal dialog that shows classification codes as a two-level tree of check boxes, letting the
 * user tick whole thousand-blocks or single codes. initialize must be called before the dialog is
 * shown: it rebuilds the tree from a boolean array indexed by code, then restores the ticks saved
 * under the dialog title. Clicking a node toggles its flag through the selection listener, and the
 * renderer draws every node as a check box, greying out codes whose block is ticked. OK saves the
 * ticks and sets isOK; the caller then reads the result with getSelectedCode.
 */
package ixdefen.file.dm;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

import ixdefen.swing.DialogInit;
import ixdefen.util.ErrorLog;

/**
 * Tree構造でコードの選択が可能なダイアログ
 */
public class DMCodeTreeDialog extends JDialog {
	/**
	 * Set only by the OK button and reset by Cancel and by initialize, so closing the window
	 * counts as cancel.
	 */
	private boolean isOK = false;
	private JFrame jFrame;
	/**
	 * Blocks are indexed by code/1000 and single codes by code; a single-code slot stays null
	 * unless initialize was offered that code.
	 */
	private CodeTreeNode[] codeTreeNodeBig;
	private CodeTreeNode[] codeTreeNodeSmall;
	private JPanel jPanelMain = new JPanel();
	private JPanel jPanelCenter = new JPanel();
	private JPanel jPanelSouth = new JPanel();
	private JButton jButtonCancel = new JButton();
	private JButton jButtonOK = new JButton();
	private BorderLayout borderLayout1 = new BorderLayout();
	private TitledBorder titledBorder1;
	private TitledBorder titledBorder2;
	private ButtonGroup buttonGroupLeftRight = new ButtonGroup();
	private ButtonGroup buttonGroupUpDown = new ButtonGroup();
	private JScrollPane jScrollPaneCode = new JScrollPane();
	private JTree jTreeCode = new JTree();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();

	public DMCodeTreeDialog(String title,JFrame frame) {
		this.setTitle(title);
		jFrame = frame;
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		titledBorder2 = new TitledBorder("");
		titledBorder2.setTitle("垂直方向");
		titledBorder1 = new TitledBorder("");
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonCancel_actionPerformed(e);
			}
		});
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonOK_actionPerformed(e);
			}
		});
		jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setModal(true);
		jPanelMain.setLayout(borderLayout1);
		titledBorder1.setTitle("水平方向");
		jPanelCenter.setLayout(gridBagLayout1);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelMain.add(jPanelCenter,  BorderLayout.CENTER);
		jPanelCenter.add(jScrollPaneCode,   new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 4, 4, 5), 309, 114));
		jPanelMain.add(jPanelSouth,  BorderLayout.SOUTH);
		this.getContentPane().add(jPanelMain,  BorderLayout.CENTER);
		jScrollPaneCode.getViewport().add(jTreeCode, null);
	}

	/**
	 * With isRead true, ticks are loaded from the store named by the title into the nodes;
	 * otherwise node ticks are copied out and saved. Blocks use key B and codes use key S; slots
	 * for codes not in the tree are skipped on read and written as false.
	 */
	private void updateIni(boolean isRead) {
		if (null == codeTreeNodeBig || null == codeTreeNodeSmall) {
			ErrorLog.println("DMCodeTreeDialog::updateIni null node");
			return;
		}
		DialogInit dlgInit = new DialogInit(this.getTitle());
		if (isRead) dlgInit.readFile();
		boolean selectedBig[]	= new boolean[CodeTreeNode.CODE_BIG_SIZE];
		boolean selectedSmall[]	= new boolean[CodeTreeNode.CODE_SMALL_SIZE];
		if (isRead) {
			dlgInit.updateIni(selectedBig,"B",isRead);
			dlgInit.updateIni(selectedSmall,"S",isRead);
			for (int i=0; selectedBig.length>i; ++i) {
				if (null==codeTreeNodeBig[i]) continue;
				codeTreeNodeBig[i].isSelected = selectedBig[i];
			}
			for (int i=0; selectedSmall.length>i; ++i) {
				if (null==codeTreeNodeSmall[i]) continue;
				codeTreeNodeSmall[i].isSelected = selectedSmall[i];
			}
			updateEnabled();
			return;
		}
		for (int i=0; selectedBig.length>i; ++i) {
			if (null==codeTreeNodeBig[i]) continue;
			selectedBig[i] = codeTreeNodeBig[i].isSelected;
		}
		for (int i=0; selectedSmall.length>i; ++i) {
			if (null==codeTreeNodeSmall[i]) continue;
			selectedSmall[i] = codeTreeNodeSmall[i].isSelected;
		}
		dlgInit.updateIni(selectedBig,"B",isRead);
		dlgInit.updateIni(selectedSmall,"S",isRead);
		dlgInit.saveFile();
	}

	private void updateEnabled() {
		return;
	}

	/**
	 * 初期化
	 * Dialogの表示前に呼ぶこと
	 */
	public void initialize(boolean selectedCode[],boolean isShortName) {
		isOK = false;// 再表示の時用に初期化
		jScrollPaneCode.getViewport().remove(jTreeCode);
		// The old tree is replaced rather than reused, so ticks from an earlier display are
		// dropped before the saved ones are restored.
		jTreeCode = new JTree(createTree(selectedCode,isShortName));
		// Single selection, combined with a listener that toggles and then clears, means each
		// click flips exactly one node.
		jTreeCode.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		jTreeCode.addTreeSelectionListener(new CodeSelectionListener());
		jTreeCode.setCellRenderer(new CodeNodeRenderer());
		jScrollPaneCode.getViewport().add(jTreeCode, null);
		// Reading the saved state after building lets it override the fresh nodes, which all start
		// unticked.
		updateIni(true);
		return;
	}

	/**
	 * Builds ten block nodes (0, 1000, ... 9000) and hangs each offered code under block
	 * code/1000, so 2315 goes under 2000; blocks with no codes are left out of the root. code may
	 * hold at most 10000 entries.
	 */
	private DefaultMutableTreeNode createTree(
		boolean code[], boolean isShortName
	) {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("取得分類コード");
		codeTreeNodeBig = new CodeTreeNode[CodeTreeNode.CODE_BIG_SIZE];
		for (int i=0; codeTreeNodeBig.length>i; ++i) {
			final int classCode = i * CodeTreeNode.CODE_BIG_NUM;
			codeTreeNodeBig[i] = new CodeTreeNode(
				classCode+" "+DMInfo.getBigName(classCode,isShortName),classCode,false);
		}
		codeTreeNodeSmall = new CodeTreeNode[CodeTreeNode.CODE_SMALL_SIZE];
		for (int i=0; code.length>i; ++i) {
			if (code[i]) {
				codeTreeNodeSmall[i] = new CodeTreeNode(i+" "+
					DMInfo.getCodeName(i,false,isShortName),i,true);
				int nBigIndex = i / CodeTreeNode.CODE_BIG_NUM;
				codeTreeNodeBig[nBigIndex].add(codeTreeNodeSmall[i]);
			}
		}
		for (int i=0; codeTreeNodeBig.length>i; ++i) {
			if (codeTreeNodeBig[i].isLeaf()) continue;
			root.add(codeTreeNodeBig[i]);
		}
		return root;
	}

	public boolean isOK() {
		return isOK;
	}
	private boolean checkValues() {
		return true;
	}
	/**
	 * 選択されたコードの情報取得を行う
	 */
	public boolean getSelectedCode(
		boolean code[]// [ /O]選択されたコード
	) {
		// Clears code, then marks each offered code that is ticked itself or whose block is
		// ticked: with block 2000 ticked, every offered code from 2000 to 2999 is returned even if
		// unticked. Codes not offered stay false; false is returned only when initialize was never
		// called. code may hold at most 10000 entries.
		if (null == codeTreeNodeBig || null == codeTreeNodeSmall) {
			ErrorLog.println("DMCodeTreeDialog::getSelectedCode null node");
			return false;
		}
		for (int i=0; code.length>i; ++i)  code[i] = false;
		for (int i=0; code.length>i; ++i) {
			if (null==codeTreeNodeSmall[i]) continue;
			int nBigIndex = i / CodeTreeNode.CODE_BIG_NUM;
			if (null!=codeTreeNodeBig[nBigIndex] && codeTreeNodeBig[nBigIndex].isSelected) {
				code[i] = true;
			} else if (codeTreeNodeSmall[i].isSelected) {
				code[i] = true;
			}
		}
		return true;
	}
	/**
	 * 親フレームの中心にダイアログボックスを配置する
	 */
	public void setLocationToCenter() {
		final Dimension size = this.getSize();
		final Dimension parentSize = jFrame.getSize();
		final Dimension windowSize = getToolkit().getScreenSize();
        final Point     point = jFrame.getLocation();

		// Centres on the parent, then clamps to the screen: a 400x300 dialog over an 800x600 frame
		// at (100,100) is placed at (300,250).
		point.translate((parentSize.width-size.width)/2,(parentSize.height-size.height)/2);
		point.x = Math.max(0, Math.min(point.x, windowSize.width  - getSize().width ));
		point.y = Math.max(0, Math.min(point.y, windowSize.height - getSize().height));
		setLocation(point.x, point.y);
	}
	void jButtonOK_actionPerformed(ActionEvent e) {
		// checkValues always passes, so OK always saves, sets isOK and closes; Cancel leaves the
		// saved ticks untouched.
		if (checkValues()) {
			updateIni(false);	// 選択状態をiniファイルへ保存する
			isOK = true;
			dispose();
		}
	}
	void jButtonCancel_actionPerformed(ActionEvent e) {
		isOK = false;
		dispose();
	}

	/**
	 * 分類コードのツリーノード
	 */
	private class CodeTreeNode extends DefaultMutableTreeNode {
		/**
		 * Blocks are 1000 codes wide over 0..9999, which gives 10 block slots and 10000 code
		 * slots.
		 */
		static final 	int CODE_BIG_NUM	= 1000;
		static final 	int CODE_SMALL_NUM	= 1;
		static final 	int MAX_CODE   		= 10000;
		static final 	int CODE_BIG_SIZE	= MAX_CODE/CODE_BIG_NUM;
		static final 	int CODE_SMALL_SIZE	= MAX_CODE/CODE_SMALL_NUM;
		/**
		 * isSelected is the tick state shared by the listener, renderer, saving and
		 * getSelectedCode. The isLeaf field tells code nodes from block nodes, while createTree
		 * calls the inherited isLeaf() method, which tests for children.
		 */
		int		classCode;
        boolean isSelected;
        boolean isLeaf;
		/**
		 * コンストラクタ
		 */
		CodeTreeNode(
			String name,
			int classCode,boolean isLeaf
		) {
			super(name);
			this.classCode	= classCode;
			this.isLeaf		= isLeaf;
		}
	}
	/**
	 * Tree全体の選択を管理するクラス
	 */
	class CodeSelectionListener implements TreeSelectionListener {
		public void valueChanged(TreeSelectionEvent e) {
			if (e==null) {
				return;
			}
			JTree tree = (JTree)e.getSource();
			// The node is read from the dialog's current tree, which is the tree this listener is
			// attached to.
			Object obj = jTreeCode.getLastSelectedPathComponent();
			if (obj == null) return;
			if (obj instanceof CodeTreeNode) {
				CodeTreeNode treeNode = (CodeTreeNode)obj;
				// Clearing the selection lets the same node be clicked again to toggle it back;
				// the clear fires this listener again with nothing selected, which the null check
				// ignores.
				treeNode.isSelected = !treeNode.isSelected;	// クリックされたら反転
				tree.clearSelection();
				// Toggling a block changes how all of its codes are drawn, so the whole tree is
				// repainted.
				if (!treeNode.isLeaf) {
					tree.repaint();
				}
			}
		}
	}
	/**
	 * ツリーの各ノードのレンダラー
	 */
	private class CodeNodeRenderer extends DefaultTreeCellRenderer {
		CodeNodeRenderer() {
			checkBox.setBackground(UIManager.getColor("Tree.textBackGround"));
		}
		public Component getTreeCellRendererComponent(
			JTree tree,
			Object value,
			boolean sel,
			boolean expanded,
			boolean leaf,
			int row,
			boolean hasFocus
		) {
			if (value instanceof CodeTreeNode) {
				CodeTreeNode treeNode = (CodeTreeNode)value;
				String nodeName = tree.convertValueToText(value, sel, expanded, leaf, row, hasFocus);
				// The default rendering runs only for its side effects; the single shared check
				// box is what is returned, reconfigured for each node.
				super.getTreeCellRendererComponent(tree,value,sel,expanded,leaf,row,hasFocus);
				checkBox.setSelected(treeNode.isSelected);
				checkBox.setText(nodeName);
				// A code under a ticked block is disabled because the block already selects it; as
				// createTree builds the tree, a code's parent is always a block node.
				if (treeNode.isLeaf) {
					CodeTreeNode parent = (CodeTreeNode) treeNode.getParent();
					checkBox.setEnabled(!parent.isSelected);
				} else {
					checkBox.setEnabled(true);
				}
				return checkBox;
			} else {
				return super.getTreeCellRendererComponent(tree,value,sel,expanded,leaf,row,hasFocus);
			}
		}
		private JCheckBox checkBox = new JCheckBox();
	}

}
