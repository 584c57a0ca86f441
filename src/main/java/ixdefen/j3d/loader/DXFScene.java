/*
 * Extends SHPScene with a text group for DXF strings and a lookup from DXF color numbers to
 * colors. Lines and points go into SHPScene's sets, keyed by dimension, kind and color. DXFLoader
 * adds each text as a Switch, which addText wraps. replaceLinesProxy tells a caller whether a
 * changed dimension, kind or color needs a different set.
 */
package ixdefen.j3d.loader;

import ixdefen.file.dxf.DXFColor;
import ixdefen.j3d.Color3fCompensate;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.util.ErrorLog;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Switch;
import org.jogamp.vecmath.Color3f;

/**
 * DXF の図形の描画用シーン
 * <p>
 * 線と点はシェープファイルと同じく次元・種類・色ごとの集合に登録し、
 * 色は DXF の色番号から決める。文字列は表示スイッチごとに登録する。
 */
public class DXFScene extends SHPScene {

	/** 文字列のグループ */
	private BranchGroup branchText;

	/**
	 * @param size 要素の集合の初期容量
	 * @param elevation2D 2D要素の標高
	 */
	public DXFScene(int size, double elevation2D) {
		super(size, elevation2D);
		// The text group gets child read, write and extend rights and is handed to
		// addAnnotationNode, so texts can be added after the scene is live.
		branchText = new BranchGroup();
		branchText.setCapability(Group.ALLOW_CHILDREN_READ);
		branchText.setCapability(Group.ALLOW_CHILDREN_WRITE);
		branchText.setCapability(Group.ALLOW_CHILDREN_EXTEND);
		addAnnotationNode(branchText);
	}

	/**
	 * 色番号の色を返す。
	 * @param colorNumber DXF の色番号
	 * @return 色
	 */
	static Color3f getColor3f(int colorNumber) {
		// A new Color3f is created on each call.
		return new Color3fCompensate(DXFColor.getColor(colorNumber));
	}

	/**
	 * 文字列のノード（表示スイッチ）を追加する。
	 * @param node 文字列のノード
	 */
	synchronized void addText(Node node) {
		// Each text is wrapped in a detachable BranchGroup so it can be removed on its own.
		BranchGroup branchGroup = new BranchGroup();
		branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
		branchGroup.addChild(node);
		branchText.addChild(branchGroup);
	}

	/**
	 * 文字列の表示スイッチを作る。
	 * @return 表示スイッチ
	 */
	static Switch createTextSwitch() {
		Switch showSwitch = new Switch(Switch.CHILD_ALL);
		showSwitch.setCapability(Switch.ALLOW_SWITCH_READ);
		showSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
		showSwitch.setCapability(Group.ALLOW_CHILDREN_READ);
		return showSwitch;
	}

	/**
	 * 別の集合（次元・種類・色番号）に移すときは新しい LinesProxy を作る。
	 * @param oldLinesProxy もとの LinesProxy
	 * @param dimension 次元
	 * @param kind 種類
	 * @param colorNumber 色番号
	 * @return 同じ集合なら null
	 */
	public LinesProxy replaceLinesProxy(LinesProxy oldLinesProxy, int dimension, int kind,
			int colorNumber) {
		if (oldLinesProxy == null) {
			ErrorLog.println("DXFScene::replaceLinesProxy null linesProxy");
			return null;
		}
		// The target set is looked up with line width 1.0. If its proxy group is the one the old
		// proxy already uses, nothing needs to move and null is returned.
		SetEntry entry = searchSet(dimension, kind, getColor3f(colorNumber), 1.0f);
		if (entry.nodeSet.proxyGroup == oldLinesProxy.getProxyGroup()) {
			return null;
		}
		// Otherwise a new proxy is made on the target set's group. The second argument is false
		// only for points.
		return new LinesProxy(entry.nodeSet.proxyGroup, kind != SHPSet.KIND_POINT);
	}
}
