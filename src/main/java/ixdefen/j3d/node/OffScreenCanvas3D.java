/*
 * Renders the same view as an on-screen Java 3D canvas into an image without showing it. The
 * constructor builds an off-screen Canvas3D and attaches it to the View of the given universe, so
 * it sees the same transforms as the on-screen canvas. doRender copies the on-screen Screen3D
 * pixel size and physical size onto this canvas's Screen3D, installs a new image buffer, renders
 * one frame and blocks until it is finished.
 */
package ixdefen.j3d.node;

import java.awt.GraphicsConfigTemplate;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;

import ixdefen.util.ErrorLog;

import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.GraphicsConfigTemplate3D;
import org.jogamp.java3d.ImageComponent;
import org.jogamp.java3d.ImageComponent2D;
import org.jogamp.java3d.Screen3D;
import org.jogamp.java3d.utils.universe.SimpleUniverse;

/**
 * <p>タイトル: OffScreenCanvas3D</p>
 * 画面の3D表示と同じ視点の画像を、オフスクリーンで描画して取り出すキャンバスです。
 */
public class OffScreenCanvas3D extends Canvas3D {

    /**
     * 画面表示のキャンバス（物理的な画面の大きさを写す）
     */
    private Canvas3D onScreenCanvas3D;

    /**
     * コンストラクタです。
     * @param config 画面表示と同じ GraphicsConfiguration（null なら既定のものを探す）
     * @param onScreenCanvas3D 画面表示のキャンバス
     * @param universe 画面表示のユニバース
     */
    public OffScreenCanvas3D(GraphicsConfiguration config,
            Canvas3D onScreenCanvas3D, SimpleUniverse universe) {
        // The second argument true makes this an off-screen canvas. When no configuration is
        // passed, one chosen from the default screen device is used instead.
        super(config != null ? config : getDefaultConfiguration(), true);
        this.onScreenCanvas3D = onScreenCanvas3D;
        // オフスクリーンのキャンバスは renderOffScreenBuffer を呼んだときだけ描かれる
        universe.getViewer().getView().addCanvas3D(this);
        return;
    }//end of コンストラクタ

    /**
     * 既定の GraphicsConfiguration を求めます。
     * @return GraphicsConfiguration
     */
    private static GraphicsConfiguration getDefaultConfiguration() {
        GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getDefaultScreenDevice();
        GraphicsConfigTemplate3D template = new GraphicsConfigTemplate3D();
        // Double buffering is marked unnecessary because an off-screen canvas never swaps buffers
        // onto a display.
        template.setDoubleBuffer(GraphicsConfigTemplate.UNNECESSARY);
        return device.getBestConfiguration(template);
    }//end of メソッド getDefaultConfiguration()

    /**
     * 現在の視点の画像を描画して返します。
     * @param width 画像の幅（画素）
     * @param height 画像の高さ（画素）
     * @return 描画した画像
     */
    public synchronized BufferedImage doRender(int width, int height) {
        // A non-positive size would make the BufferedImage constructor throw, so it is logged and
        // null is returned instead.
        if (width <= 0 || height <= 0) {
            ErrorLog.println("OffScreenCanvas3D::doRender size=" + width + "x" + height);
            return null;
        }
        // オフスクリーンの画面の大きさを画面表示のものに合わせる（同じ拡大率で描く）
        Screen3D onScreen = onScreenCanvas3D.getScreen3D();
        Screen3D offScreen = getScreen3D();
        // Java 3D needs the Screen3D pixel size and physical size set for an off-screen canvas.
        // Copying them from the on-screen screen gives the same pixels-per-metre ratio, so the
        // image is drawn at the same magnification as the display.
        offScreen.setSize(onScreen.getSize());
        offScreen.setPhysicalScreenWidth(onScreen.getPhysicalScreenWidth());
        offScreen.setPhysicalScreenHeight(onScreen.getPhysicalScreenHeight());

        BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // The buffer wraps the new image by reference (third argument true) with yUp false, and
        // read capability is set so getImage can be called on it after rendering.
        ImageComponent2D buffer = new ImageComponent2D(ImageComponent.FORMAT_RGBA, bufferedImage, true, false);
        buffer.setCapability(ImageComponent2D.ALLOW_IMAGE_READ);
        setOffScreenBuffer(buffer);

        renderOffScreenBuffer();
        // renderOffScreenBuffer only starts the frame; waiting here makes sure the buffer holds
        // the finished image before it is returned. The method is synchronized, so a second caller
        // cannot replace the buffer while a frame is still in progress.
        waitForOffScreenRendering();
        return getOffScreenBuffer().getImage();
    }//end of メソッド doRender(int, int)

}//end of OffScreenCanvas3Dクラス
