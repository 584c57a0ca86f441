/*
 * Turns one Parameter.csv row into an animated fire and smoke marker in the 3D scene. process00
 * validates the row and converts the survey position into scene coordinates relative to the
 * application's offset. It then builds two crossed textured planes for the fire and a second pair
 * stacked on top for the smoke. When a sequence has several frames, a Java 3D behavior swaps the
 * texture image on a timer and cycles forever. Results and problems go to the land report instead
 * of being thrown.
 */
package jp.co.welratro.application.common;

import java.awt.image.BufferedImage;
import java.util.Iterator;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Behavior;
import org.jogamp.java3d.BoundingSphere;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.ImageComponent;
import org.jogamp.java3d.ImageComponent2D;
import org.jogamp.java3d.PolygonAttributes;
import org.jogamp.java3d.QuadArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.Texture2D;
import org.jogamp.java3d.TextureAttributes;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.TransparencyAttributes;
import org.jogamp.java3d.WakeupCriterion;
import org.jogamp.java3d.WakeupOnElapsedTime;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 火災と煙の設定ファイル(Parameter.csv)の1行
 * <pre>
 * 0:名称 1:測量X 2:測量Y 3:標高 4:炎の大きさ(m) 5:煙の大きさ(m) 6:画像の種類(0:TGA 1:GIF) 7:フレームの間隔(ミリ秒)
 * </pre>
 * 位置に、炎と煙のフレーム画像を順に切り替えて表示する十字の板を3D表示する (煙は炎の上)
 */
class FireAndSmokeRow {
	/** フレームの間隔の既定値(ミリ秒) */
	private static final int INTERVAL_DEFAULT = 100;
	/** 画像の種類 GIF */
	private static final int IMAGE_GIF = 1;

	/** 行の番号 (0から、0は見出し) */
	private final int rowIndex;
	/** CSVの1行 */
	private final String[] array;
	/** 炎と煙のフレーム画像 */
	private final BufferedImage[] fireTga;
	private final BufferedImage[] fireGif;
	private final BufferedImage[] smokeTga;
	private final BufferedImage[] smokeGif;
	/** メインフレームの窓口 */
	private final AppMediator appMediator;

	/**
	 * コンストラクタ
	 * @param rowIndex 行の番号 (0から)
	 * @param array CSVの1行
	 * @param fireTga 炎のTGAフレーム画像
	 * @param fireGif 炎のGIFフレーム画像
	 * @param smokeTga 煙のTGAフレーム画像
	 * @param smokeGif 煙のGIFフレーム画像
	 * @param appMediator メインフレームの窓口
	 */
	FireAndSmokeRow(int rowIndex, String[] array, BufferedImage[] fireTga, BufferedImage[] fireGif,
			BufferedImage[] smokeTga, BufferedImage[] smokeGif, AppMediator appMediator) {
		this.rowIndex = rowIndex;
		this.array = array;
		this.fireTga = fireTga;
		this.fireGif = fireGif;
		this.smokeTga = smokeTga;
		this.smokeGif = smokeGif;
		this.appMediator = appMediator;
	}

	/**
	 * 行の設定で炎と煙を3D表示する
	 */
	void process00() {
		String rowName = getRowName();
		// array.length is checked before isNumber(1..5) so that those columns exist. Columns 6 and
		// 7 are optional.
		if (array == null || array.length < 6 || !isNumber(1) || !isNumber(2) || !isNumber(3) || !isNumber(4) || !isNumber(5)) {
			appMediator.getLandReport().report(Reportable.WARNING, rowName + "の座標と大きさが数値ではありません");
			return;
		}
		TrunkScene trunkScene = appMediator.getTrunkScene();
		Vector3d offset = appMediator.getOffsetVector();
		// Without a scene or an offset there is nowhere to place the marker, so the row is skipped
		// with a warning.
		if (trunkScene == null || offset == null) {
			appMediator.getLandReport().report(Reportable.WARNING, rowName + " 3D表示がありません");
			return;
		}
		// 測量Xは数学Y、測量Yは数学X
		double x = StringUtil.parseDouble(array[2]);
		// Example: the row A,100,200,10,5,8,1,50 gives x=200, y=100, z=10, fire 5 m, smoke 8 m,
		// GIF frames and 50 ms.
		double y = StringUtil.parseDouble(array[1]);
		double z = StringUtil.parseDouble(array[3]);
		double sizeFire = StringUtil.parseDouble(array[4]);
		double sizeSmoke = StringUtil.parseDouble(array[5]);
		// GIF is chosen only when column 6 is exactly 1. Any other value, including a missing
		// column, uses TGA.
		boolean isGif = array.length > 6 && isNumber(6) && StringUtil.parseInt(array[6]) == IMAGE_GIF;
		// A missing or non-numeric column 7 gives 100 ms. Values below 1, such as 0 or negatives,
		// become 1 ms.
		int interval = (array.length > 7 && isNumber(7)) ? Math.max(1, StringUtil.parseInt(array[7])) : INTERVAL_DEFAULT;

		Transform3D transform3D = new Transform3D();
		// Subtracting the offset puts the position in the scene's local coordinates.
		transform3D.setTranslation(new Vector3d(x - offset.x, y - offset.y, z - offset.z));
		TransformGroup transformGroup = new TransformGroup(transform3D);
		addCross(transformGroup, isGif ? fireGif : fireTga, sizeFire, 0.0, interval);
		// Smoke starts at the top of the fire, so in the example the fire spans 0–5 m and the
		// smoke 5–13 m above the point.
		addCross(transformGroup, isGif ? smokeGif : smokeTga, sizeSmoke, sizeFire, interval);
		BranchGroup branchGroup = new BranchGroup();
		branchGroup.addChild(transformGroup);
		trunkScene.addMapGroup(branchGroup);

		// The report prints y as survey X and x as survey Y, undoing the swap so the numbers match
		// the file.
		appMediator.getLandReport().report(Reportable.REPORT, rowName + " " + (array[0] != null ? array[0] : "") + " 測量X=" + Fmt.fmt(y, 3)
				+ " 測量Y=" + Fmt.fmt(x, 3) + " 標高=" + Fmt.fmt(z, 3) + " 炎=" + sizeFire + "m 煙=" + sizeSmoke + "m");
	}

	/**
	 * 行の名前 (レポート用)
	 * @return 行の名前
	 */
	private String getRowName() {
		return "Parameter.csvの" + (rowIndex + 1) + "行目";
	}

	/**
	 * 列が数値かどうか
	 * @param column 列
	 * @return 数値の場合true
	 */
	private boolean isNumber(int column) {
		return array[column] != null && StringUtil.isNumber(array[column]);
	}

	/**
	 * 原点の真上に、大きさ size の正方形の板を十字に2枚立て、フレーム画像を順に切り替えて貼る
	 * @param parent 追加先
	 * @param frames フレーム画像
	 * @param size 板の大きさ
	 * @param bottom 板の下端の高さ
	 * @param interval フレームの間隔(ミリ秒)
	 */
	private static void addCross(TransformGroup parent, BufferedImage[] frames, double size, double bottom, int interval) {
		// Nothing is added for a missing or empty frame list, or for a size that is zero, negative
		// or NaN.
		if (frames == null || frames.length == 0 || !(size > 0.0)) {
			return;
		}
		ImageComponent2D[] images = new ImageComponent2D[frames.length];
		for (int i = 0; i < frames.length; i++) {
			images[i] = new ImageComponent2D(ImageComponent.FORMAT_RGBA, frames[i]);
		}
		// The texture is sized from the first frame, so all frames are expected to share its width
		// and height.
		Texture2D texture2D = new Texture2D(Texture.BASE_LEVEL, Texture.RGBA, frames[0].getWidth(), frames[0].getHeight());
		// Needed so the behavior can replace the image after the scene is live.
		texture2D.setCapability(Texture.ALLOW_IMAGE_WRITE);
		texture2D.setImage(0, images[0]);

		Appearance appearance = new Appearance();
		appearance.setTexture(texture2D);
		appearance.setTextureAttributes(new TextureAttributes(TextureAttributes.REPLACE, new Transform3D(), null, TextureAttributes.NICEST));
		// Blending with zero extra transparency lets the image's own alpha shape the flame.
		// CULL_NONE shows the planes from both sides.
		appearance.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.BLENDED, 0.0f));
		appearance.setPolygonAttributes(new PolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_NONE, 0.0f));

		double half = size / 2.0;
		double top = bottom + size;
		// 東西向きと南北向きの板 (下端から上端へ)
		Point3d[] vertices = {
				new Point3d(-half, 0.0, bottom), new Point3d(half, 0.0, bottom), new Point3d(half, 0.0, top), new Point3d(-half, 0.0, top),
				new Point3d(0.0, -half, bottom), new Point3d(0.0, half, bottom), new Point3d(0.0, half, top), new Point3d(0.0, -half, top)};
		// Each quad maps its bottom-left corner to (0,0) and its top-right corner to (1,1), so the
		// images stand upright.
		float[] textureCoordinates = {0, 0, 1, 0, 1, 1, 0, 1, 0, 0, 1, 0, 1, 1, 0, 1};
		QuadArray quadArray = new QuadArray(vertices.length, GeometryArray.COORDINATES | GeometryArray.TEXTURE_COORDINATE_2);
		quadArray.setCoordinates(0, vertices);
		quadArray.setTextureCoordinates(0, 0, textureCoordinates);
		parent.addChild(new Shape3D(quadArray, appearance));

		// A single frame needs no animation, so no behavior is added.
		if (images.length > 1) {
			FrameBehavior frameBehavior = new FrameBehavior(texture2D, images, interval);
			// Unbounded scheduling keeps the animation running wherever the viewer is.
			frameBehavior.setSchedulingBounds(new BoundingSphere(new Point3d(), Double.MAX_VALUE));
			parent.addChild(frameBehavior);
		}
	}

	/**
	 * 一定の間隔でテクスチャの画像を次のフレームに切り替える
	 */
	private static class FrameBehavior extends Behavior {
		private final Texture2D texture2D;
		private final ImageComponent2D[] images;
		private final WakeupOnElapsedTime wakeup;
		private int index = 0;

		FrameBehavior(Texture2D texture2D, ImageComponent2D[] images, int interval) {
			this.texture2D = texture2D;
			this.images = images;
			this.wakeup = new WakeupOnElapsedTime(interval);
		}

		@Override
		public void initialize() {
			wakeupOn(wakeup);
		}

		@Override
		public void processStimulus(Iterator<WakeupCriterion> criteria) {
			// Cycles through the frames: with 3 images the index goes 0, 1, 2, 0.
			index = (index + 1) % images.length;
			texture2D.setImage(0, images[index]);
			// Java 3D wakeups fire once, so re-arming here keeps the timer going.
			wakeupOn(wakeup);
		}
	}
}
