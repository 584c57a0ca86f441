/*
 * Immutable pairing of GsiData with its DMScene, set once in the constructor and read back through
 * getters.
 */
package ixdefen.main;

import ixdefen.file.gsi.GsiData;
import ixdefen.j3d.loader.DMScene;

/**
 * 数値地図（.arc/.atr）の GsiData と、それを表示する DMScene を取り持つ。
 */
public class GsiMediator {
	private GsiData gsiData;
	private DMScene dmScene;

	public GsiMediator(GsiData gsiData, DMScene dmScene) {
		this.gsiData = gsiData;
		this.dmScene = dmScene;
	}

	public GsiData getGsiData() {
		return gsiData;
	}

	public DMScene getDmScene() {
		return dmScene;
	}
}
