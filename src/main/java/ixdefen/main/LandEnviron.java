/*
 * Builds the settings tree shown in a JTree, with a root "環境", a child "表示", and below it a node
 * that edits the 3D scene's background colour. Every node is a LandEnviron, and the selection
 * listener calls the chosen node's selected method and then clears the selection. All nodes share
 * one static mediator, and each constructor overwrites it.
 */
package ixdefen.main;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JColorChooser;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jogamp.java3d.Background;
import org.jogamp.vecmath.Color3f;

public class LandEnviron extends DefaultMutableTreeNode {
    /**
     * Static and reset by every constructor, so all nodes use the mediator passed most recently.
     */
    protected static AppMediator appMediator;
    LandEnviron(AppMediator mediator) {
        super("環境");

        appMediator=mediator;
        LandEnviron child = new LandEnviron("表示",mediator);
        add(child);

        // The anonymous subclass overrides selected. It reads the scene background colour, lets
        // the user edit it, and writes it back. After a cancelled dialog the same colour is
        // written back unchanged.
        LandEnviron grandChild = new LandEnviron("バックグランド色",mediator) {
            public void selected(JTree tree) {
                Background background = appMediator.getTrunkScene().getBackgroundNode();
                Color3f color3f = new Color3f();

                background.getColor(color3f);
                chooseColor(tree,color3f);
                background.setColor(color3f);
                System.out.println("Background : " + color3f);
            }
        };
        child.add(grandChild);
    }
    LandEnviron(String title,AppMediator mediator) {
        super(title);
        appMediator = mediator;
    }
    /** The subclasses should implement this method to provide necessary functionality  */
    void selected(JTree tree) {
        System.out.println("LandEnviron::selected "+toString());
    }

    private void chooseColor(JTree tree, Color3f color3f) {
        // Components are scaled by 255 and truncated, so 0.5 becomes 127, and 127 comes back as
        // 127/255, about 0.498. Components outside 0 to 1 make the Color constructor throw.
        Color color = JColorChooser.showDialog(tree, "Color Chooser", new Color((int)(color3f.x*255),(int)(color3f.y*255),(int)(color3f.z*255)));

        if (color != null) {
            color3f.x = color.getRed()/255f;
            color3f.y = color.getGreen()/255f;
            color3f.z = color.getBlue()/255f;
        }
    }
    protected TreeSelectionListener createSelectionListener() {
        return new InSelectionListener();
    }

    protected MouseAdapter createMouseAdapter() {
        return new PopupMenuListener();
    }

    class PopupMenuListener extends MouseAdapter {
        public void mousePressed(MouseEvent e) {
            System.out.println("LandEnviron::PoupuMenuListener::mousePressed");
            // The popup trigger is checked on both press and release because platforms differ on
            // which event carries it. Either way, only a log line is printed.
            if(e.isPopupTrigger()) {
                System.out.println("LandEnviron::PoupuMenuListener::mousePressed popup");
            }
        }
        public void mouseReleased(MouseEvent e) {
            System.out.println("LandEnviron::PoupuMenuListener::mouseReleased");
            if(e.isPopupTrigger()) {
                System.out.println("LandEnviron::PoupuMenuListener::mouseReleased popup");
            }
        }
    }
    class InSelectionListener implements TreeSelectionListener {
        public void valueChanged(TreeSelectionEvent e) {
            if(e==null) {
                return;
            }
            JTree tree = (JTree) e.getSource();
            //Find out which node was selected.
            Object selectedNode = tree.getLastSelectedPathComponent();
            if(selectedNode==null) {
                return;
            }
            // Every node in the tree must be a LandEnviron, or this cast throws.
            LandEnviron node = (LandEnviron) selectedNode;
            node.selected(tree);
            // Clearing the selection lets the same node be chosen again and fire selected a second
            // time.
            tree.clearSelection();
        }
    }
}
