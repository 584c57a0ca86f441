/*
 * Builds and drives a small Swing object tree whose nodes run an action when picked. All state is
 * static: createInitialRootNode stores the mediator and returns the tree root, and setJTree must
 * supply the displayed tree before any selection. The listener from createSelectionListener calls
 * the picked node's selected(), then clears the selection so the same node can be picked again.
 */
package ixdefen.main;

import java.awt.Color;

import javax.swing.JColorChooser;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.jogamp.java3d.Background;
import org.jogamp.vecmath.Color3f;



public class ObjectTreeManager {
 private static AppMediator appMediator;

 private static JTree objectJTree;

 static public TreeNode createInitialRootNode(AppMediator appMediator_) {
  appMediator = appMediator_;
  InObjectNode rootNode =
   new InObjectNode("オブジェクトツリー");

  InObjectNode envNode = new InObjectNode("環境");
  rootNode.add(envNode);
  {
   // Selecting this node edits the scene background colour in place: read it, let the user choose,
   // write it back.
   envNode.add(new InObjectNode("バックグランド色") {
    void selected() {

     Background backgroundNode = appMediator.getTrunkScene().getBackgroundNode();
     Color3f color3f = new Color3f();
     backgroundNode.getColor( color3f );
     chooseColor( color3f );
     backgroundNode.setColor(color3f);


     System.out.println("Background : " + color3f);
    }
   });
  }


  return rootNode;
 }

 static class InObjectNode
  extends DefaultMutableTreeNode
 {
  InObjectNode(String name) {
   super(name);
  }
  void selected() {
   System.out.println("ObjectNode::selected " + toString());
  }
 }

 static public TreeSelectionListener createSelectionListener() {
  return new InSelectionListener();
 }
 static public void setJTree(JTree tree) {
  objectJTree = tree;
 }

 /**
  * Converts the 0..1 float channels to 0..255 by truncation and back, e.g. 0.5 becomes 127 and
  * returns as about 0.498; cancelling leaves the colour untouched.
  */
 static private void chooseColor(Color3f colorForUpdate) {
  Color c = JColorChooser.showDialog(
   objectJTree,
   "Color Chooser",
   new Color(
    (int)(255f*colorForUpdate.x),
    (int)(255f*colorForUpdate.y),
    (int)(255f*colorForUpdate.z)));
  if (c != null) {
   colorForUpdate.x = (float)c.getRed()/255f;
   colorForUpdate.y = (float)c.getGreen()/255f;
   colorForUpdate.z = (float)c.getBlue()/255f;
  }
 }

 static class InSelectionListener
  implements TreeSelectionListener {
  public void valueChanged( TreeSelectionEvent event ) {
   if (event == null) {
    return;
   }
   // clearSelection below fires this listener again, and the null check makes that second call
   // return at once.
   Object selectedNode = (( JTree ) event.getSource()).getLastSelectedPathComponent();
   if (selectedNode == null) {
    return;
   }
   // The cast requires every node in the tree to be an InObjectNode.
   InObjectNode onode = (InObjectNode)selectedNode;
   onode.selected();
   objectJTree.clearSelection();
  }
 }
}
