/*
 * Tree node whose label is the user-object string, with an optional popup menu attached per node.
 * Names containing a dot get the EDIT_YET marker prefixed when the node is built. The two factory
 * methods return listeners for the JTree that holds these nodes. The mouse listener selects the
 * row under the cursor on a popup trigger and shows that node's own menu. Both listeners cast the
 * selected path component to DataNode, so every node in the tree must be a DataNode or a
 * ClassCastException follows.
 */
package ixdefen.main;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class DataNode extends DefaultMutableTreeNode
{
    public static final String EDIT_YET  = "　";
    public static final String EDIT_DONE = "＊";

    private AppMediator appMediator;
    protected JPopupMenu popupMenu = null;

    /**
     * コンストラクタ
     */
	public DataNode(String name, AppMediator appMediator)
	{
		super(name);
		this.appMediator = appMediator;
		// A null name leaves the user object as null. A name without a dot keeps the value
		// super(name) set, for example "area" stays "area" while "a.txt" becomes EDIT_YET +
		// "a.txt".
		if (name != null)
		{
			// ファイル名が含まれている場合
		    if (name.indexOf('.') >= 0)
			{
				String name1 = EDIT_YET + name;
				this.setUserObject(name1);
			}
		}
	}

	// ポップアップメニューを得る
	JPopupMenu getPopupMenu()
	{
		return popupMenu;
	}
	// ポップアップメニューを設定する
	public void setPopupMenu(JPopupMenu menu)
	{
		popupMenu = menu;
	}

    //  ***********************
	// マウスリスナー
    protected MouseAdapter createMouseAdapter()
    {
		return new PopupMenuListener();
    }
    //  ***********************
	// マウスリスナーのクラス
	class PopupMenuListener extends MouseAdapter
	{
		/**
		 * Both press and release are routed here because Swing reports isPopupTrigger on the press
		 * on some platforms and on the release on others.
		 */
		public void mousePressed(MouseEvent e)
		{
			showPopup(e);
		}
		public void mouseReleased(MouseEvent e)
		{
			showPopup(e);
		}
		private void showPopup(MouseEvent e)
		{
		    // ポップアップなら
			if (e.isPopupTrigger())
			{
		        // マウス位置の行を選択する
			    JTree tree = (JTree)e.getComponent();
			    // getRowForLocation returns -1 when the point is below or beside every row, so a
			    // click on empty space shows no menu.
			    int rowIndex = tree.getRowForLocation(e.getX(), e.getY());
			    if (rowIndex < 0)
			    	return;
			    // The row is selected first so that getLastSelectedPathComponent returns the node
			    // under the cursor rather than the earlier selection.
			    tree.setSelectionRow(rowIndex);
			    // 選択されたツリーノードを得る
			    Object ooo = tree.getLastSelectedPathComponent();
			    if (ooo == null)
			    	return;
			    DataNode node = (DataNode)ooo;
			    // Nodes that never received a menu through setPopupMenu show nothing.
			    if (node.popupMenu == null)
			        return;
			    // ポップアップメニューを表示
			    node.popupMenu.show(tree, e.getX(), e.getY());
			}
		}
	}
    //  ***********************
	// 選択リスナー
    protected TreeSelectionListener createSelectionListener()
    {
    	return new InSelectionListener();
    }
	//  ***********************
	// 選択リスナーのクラス
	class InSelectionListener implements TreeSelectionListener
	{
		public void valueChanged(TreeSelectionEvent e)
		{
			if (e == null)
				return;
			// 選択されたツリーノードを得る
		    Object ooo = ((JTree)e.getSource()).getLastSelectedPathComponent();
			if (ooo == null)
				return;
		    DataNode node = (DataNode)ooo;
		}
	}
}
