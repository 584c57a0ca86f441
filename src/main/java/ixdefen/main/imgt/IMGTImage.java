/*
 * Holds one image placed on a rectangle in real coordinates, together with a clip rectangle on the
 * image, a clip centre, a scale ratio and a rotation angle, and draws it into a Graphics2D through
 * the conversion matrix cnv. Pixel data is read from the file lazily by draw2D, and only when the
 * on-screen rectangle is at least LIMIT_SIZE pixels each way; freeImage and freeImageMemory drop
 * it again, while dimensionImage keeps the size from the first successful load. translate, scale
 * and rotate change only the clip and the scale and angle attributes, and storeState and
 * restoreState snapshot and restore exactly those through a clone for undo. The selected flag, set
 * by processPick or setSelected, picks the draw pass and the frame colour, and saveClippingCsv
 * writes the clip values to a csv beside the image file.
 */
package ixdefen.main.imgt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.swing.undo.StateEditable;

import ixdefen.geometry.GeoStorable;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 画像1枚分の描画とその変形などを扱う。
 */
public class IMGTImage implements Cloneable,
								StateEditable,
								GeoStorable {
	//画像を描画する最小の表示サイズ（縦横の画素数）
	private static final int LIMIT_SIZE = 100;
	//-------------------------------------------------------------
	//画像ファイル
	private File file;
	//画像の中心点X座標
	private int clipCenterX;
	//画像の中心点Y座標
	private int clipCenterY;
	//画像の拡大倍率
	private double scaleRatio;
	//画像の回転角
	private double angleDegree;
	//画像実データ
	private BufferedImage imageImage;
	//-------------------------------------------------------------
	//実座標での画像の囲う矩形インスタンス
	private Rect2d rect2dReal;
	//画像上のクリップ範囲
	private Rectangle rectangleClip;
	//-------------------------------------------------------------
	//データ本体ファイル名（ファイル名から拡張子とディレクトリを除いたもの）
	private String bodyName;
	//読み込み画像サイズ
	private Dimension dimensionImage;
	//-------------------------------------------------------------
	//コンストラクタに渡されたレポーダブル
	private Reportable reportable;
	//-------------------------------------------------------------
	private boolean selected;	//選択されたか
	/**
	 * コンストラクタ。
	 */
	public IMGTImage(File file,
						Rect2d rect2dReal,
						int clipCenterX, int clipCenterY,
						double scaleRatio, double angleDegree,
						Rectangle rectangleClip,
						Reportable reportable
						) {
		this.file = file;
		this.rect2dReal = rect2dReal;
		this.clipCenterX = clipCenterX;
		this.clipCenterY = clipCenterY;
		this.scaleRatio = scaleRatio;
		this.angleDegree = angleDegree;
		this.rectangleClip = rectangleClip;
		// file must be non-null here because getName is called on it; bodyName is the label drawn
		// inside the frame.
		bodyName = StringUtil.getBodyName(file.getName());
		this.reportable = reportable;
	}

	/**
	 * クローンを生成する。
	 */
	public Object clone() {
		try {
			//コピー
			IMGTImage obj = (IMGTImage)super.clone();
			//初期化
			obj.file = null;
			// The clone is only a state holder for restoreState: file, pixel data, name, size and
			// reportable are nulled, so loadImage, getFileName or saveClippingCsv cannot be used
			// on it.
			obj.clipCenterX = clipCenterX;
			obj.clipCenterY = clipCenterY;
			obj.scaleRatio = scaleRatio;
			obj.angleDegree = angleDegree;
			obj.imageImage = null;
			// Both rectangles are copied, not shared, because translate and restoreState change
			// rectangleClip in place and the snapshot must not follow those changes.
			obj.rect2dReal = (Rect2d)rect2dReal.clone();
			obj.rectangleClip = (Rectangle)rectangleClip.clone();
			obj.bodyName = null;
			obj.dimensionImage = null;
			obj.reportable = null;
			return obj;
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so super.clone does not throw here.
			throw new InternalError(); // should never happen
		}
	}

	/**
	 * 指定された実座標範囲の外の画像をメモリから外す。
	 */
	void freeImage(Rect2d focusArea) {
		//イメージがまだ読み込まれていない場合
		if (imageImage == null) {
			//何もしない
			return;
		}
		//描画エリアとかぶるかチェックする
		if (focusArea.isIntersect(rect2dReal) == false) {
			//重なり無し

			Chk.wrt("IMGTImage::freeImage set imageImage to null");

			//イメージを解放する
			imageImage.flush();	//重いイメージメモリを即座にフリーにする
			// Released only when the image lies wholly outside focusArea; the next draw2D that
			// needs it reads the file again, and dimensionImage is kept.
			imageImage = null;
		}
	}

	/**
	 * 2D図形のイメージを描画する。
	 */
	public boolean draw2D(boolean drawFrame,
							boolean drawImage,
							Rect2d focusArea,
							double[][] cnv,
							Graphics2D g,
							ImageObserver obs,
							boolean selectedOnly,
							boolean isFillBackground) {
		// Becomes false only when a load attempt fails; skipped images and images outside the area
		// report true.
		boolean isNormal = true;

		//描画エリア内か調べる
		if (focusArea.isIntersect(rect2dReal) == false) {
			//描画エリア外
			return isNormal;
		}

		//選択状態でないなら飛ばす
		if (selectedOnly == true) {
			// Each image is drawn by exactly one of the two passes: the selectedOnly pass takes
			// selected images, the other pass takes the rest.
			if (selected == false) {
				return true;
			}
		} else {
			if (selected == true) {
				//選択済みは全データの時に書かない
				return true;
			}
		}

		double[] clientStart = new double[2];
		double[] clientEnd = new double[2];
		//実座標から表示座標に変換する
		Geom2d.transform(cnv, rect2dReal.minX, rect2dReal.maxY, clientStart);
		Geom2d.transform(cnv, rect2dReal.maxX, rect2dReal.minY, clientEnd);

		int startX = (int)clientStart[0];
		int startY = (int)clientStart[1];
		// The casts truncate: start (10.7, 20.2) and end (210.3, 150.9) give start (10, 20), width
		// 199 and height 130.
		int width = (int)(clientEnd[0] - clientStart[0]);
		int height = (int)(clientEnd[1] - clientStart[1]);

		if (drawImage == true) {
			//表示サイズが縦横LIMIT_SIZE画素未満ではイメージを描画しない
			if (width >= LIMIT_SIZE && height >= LIMIT_SIZE) {
				// The only place pixel data is loaded; after a failed load the background fill and
				// the frame are still drawn.
				if (imageImage == null) {
					if (!loadImage()) {
						isNormal = false;
					}
				}

				//指定された場合は矩形で背景を黒で塗りつぶす
				if (isFillBackground) {
					g.setColor(Color.BLACK);
					g.fillRect(startX, startY,
								width, height);
				}

				//イメージが読み込みOKでない場合は何もしない
				if (imageImage == null) {
					// A failed load draws nothing here; with angle 0 and scale 1 the clip
					// rectangle of the image is stretched straight onto the screen rectangle.
					;		//do nothing
				} else if (Geom2d.isSame(angleDegree, 0.0) == true
							&& Geom2d.isSame(scaleRatio, 1.0) == true) {
					//回転も伸縮もないときは簡単モードで描画する
					g.drawImage(imageImage,
						startX, startY, startX + width, startY + height,
						rectangleClip.x, rectangleClip.y,
						rectangleClip.x + rectangleClip.width,
						rectangleClip.y + rectangleClip.height,
						obs
					);
				} else {
					//TO use clipping, we need to use draw image with Transform argument

					//矩形の中央座標
					double centerX = imageImage.getWidth() / 2.0;
					// Example: a 400x300 image has centre (200, 150); with clip x=100, y=50,
					// w=200, h=100 on a 400x200 screen rectangle, expandX and expandY are both 2.
					double centerY = imageImage.getHeight() / 2.0;

					//表示する矩形の倍率を求める
					double expandX = width / (double)(rectangleClip.width);
					double expandY = height / (double)(rectangleClip.height);

					//表示する矩形の左上点を基準にしてイメージの中心点を平行移動する位置
					double translateX = (rectangleClip.x + rectangleClip.width / 2.0 - centerX) * expandX;
					// The offset from the image centre to the clip centre in screen pixels; in the
					// example X is (100+100-200)*2 = 0 and Y is (50+50-150)*2 = -100.
					double translateY = (rectangleClip.y + rectangleClip.height / 2.0 - centerY) * expandY;

					//拡大率
					expandX = scaleRatio * expandX;
					// scaleRatio is applied on top of the fit-to-rectangle factor after the offset
					// above has been computed, so the offset uses the factor before scaling.
					expandY = scaleRatio * expandY;

					//アフィン変換オブジェクトを用意する
					AffineTransform affineTransform = new AffineTransform();
					//平行移動
					affineTransform.translate(startX + width / 2.0, startY + height / 2.0);
					// Read in reverse, an image point is moved so the image centre is at the
					// origin, scaled, rotated, then shifted so the clip centre lands on the centre
					// of the screen rectangle; rotating by -angleDegree makes a positive angle
					// turn counter-clockwise on a Y-down screen.
					affineTransform.translate(-translateX, -translateY);
					//回転
					affineTransform.rotate(
						Math.toRadians(-angleDegree)
					);
					//拡大縮小
					affineTransform.scale(expandX, expandY);
					//画像中心を原点に合わせる
					affineTransform.translate(-centerX, -centerY);

					//クリッピング指定
					//現在のクリップ範囲を取得する
					java.awt.Shape srcClip = g.getClip();
					//矩形のクリップ範囲をセットする
					g.clipRect(startX, startY,
									width, height);
					//イメージを描画する
					g.drawImage(imageImage,	affineTransform, obs);
					//クリップ範囲を元に戻す
					g.setClip(srcClip);
				}
			}
		}

		//実座標での領域を矩形で表示する
		if (drawFrame == true) {
			//枠の色を設定する
			if (selected == true) {
				//選択済みは赤にする
				g.setColor(Color.RED);
			} else {
				// The frame is drawn from real coordinates whether or not the image itself was
				// drawn, so small or unloaded images still show their outline.
				g.setColor(Color.YELLOW);
			}

			//矩形描画
			//左上→右上
			DrawUtil.drawLine(rect2dReal.minX, rect2dReal.minY,
						rect2dReal.maxX, rect2dReal.minY, cnv, g);
			//右上→右下
			DrawUtil.drawLine(rect2dReal.maxX, rect2dReal.minY,
						rect2dReal.maxX, rect2dReal.maxY, cnv, g);
			//右下→左下
			DrawUtil.drawLine(rect2dReal.maxX, rect2dReal.maxY,
						rect2dReal.minX, rect2dReal.maxY, cnv, g);
			//左下→左上
			DrawUtil.drawLine(rect2dReal.minX, rect2dReal.maxY,
						rect2dReal.minX, rect2dReal.minY, cnv, g);

			//最後に中にファイルのベースネームを表示する
			//画像読み込み済みは緑にする
			if (imageImage != null) {
				// Green tells that pixel data is currently in memory; yellow means it was never
				// loaded or has been released.
				g.setColor(Color.GREEN);
			} else {
				g.setColor(Color.YELLOW);
			}
			// The label is placed at the (minX, minY) corner of the real rectangle.
			DrawUtil.drawString(bodyName, rect2dReal.minX, rect2dReal.minY,
									3, cnv, g);
		}

		return isNormal;
	}

	/**
	 * データイメージによるメモリ使用量を縮減する。
	 */
	public void freeImageMemory() {
		// Unlike freeImage this releases regardless of position; the stored size stays, so
		// getWidth and getHeight keep working.
		if (imageImage != null) {
			Chk.wrt("IMGTImage::freeImageMemory set imageImage to null");

			imageImage.flush();	//重いイメージを即座にフリーにする
			imageImage = null;
		}
	}

	/**
	 * 画像ファイルを読み込む。
	 * メモリ不足の場合は、例外ではなく失敗時のfalseで返すようにする。
	 */
	public boolean loadImage() {
		// ImageIO.read returns null when no installed reader accepts the file, and
		// OutOfMemoryError is caught so a very large image gives false instead of an error.
		try {
			//イメージファイルを読み込む
			BufferedImage bufImage = ImageIO.read(file);
			if (bufImage == null) {
				ErrorLog.println("IMGTImage::loadImage"
							+ " ImageIO.read fail"
							+ " file=[" + file.getName() + "]");
				//読み込みエラー
				return false;
			}

			//イメージを読み込めたらファイル保持イメージのデータをきちんと取る
			imageImage = bufImage;

			//ファイルの画像サイズ
			int width = bufImage.getWidth();
			int height = bufImage.getHeight();

			// The size is kept from the first successful load; if the file has changed size since
			// then, the change is logged and the stored size updated.
			if (dimensionImage != null) {
				//このイメージはすでに読み込んだことがある

				//画像のリサイズかどうかチェックする
				//幅が違う場合
				if (dimensionImage.width != width) {
					//サイズが違う
					ErrorLog.println("IMGTImage::loadImage " + file.getAbsolutePath()
										+ " width "
										+ dimensionImage.width
										+ " -> "
										+ width);
					//画像幅を更新しておく
					dimensionImage.width = width;
				}

				//高さが違う場合
				if (dimensionImage.height != height) {
					//サイズが違う
					ErrorLog.println("IMGTImage::loadImage " + file.getAbsolutePath()
										+ " height "
										+ dimensionImage.height
										+ " -> "
										+ height);
					//画像高さを更新しておく
					dimensionImage.height = height;
				}
			} else {
				//初めて画像サイズなどを取得した場合
				dimensionImage = new Dimension(width, height);
			}

			return true;
		} catch (OutOfMemoryError e) {
			Chk.wrt("IMGTImage::loadImage OutOfMemoryError"
							+ " file=[" + file.getName() + "]");
			return false;
		} catch (IOException e) {
			ErrorLog.println("IMGTImage::loadImage IOException"
								+ " file=[" + file.getName() + "]");
			return false;
		}
	}

	/**
	 * 画像の幅を取得する。
	 * 読み込まれていない場合は0が返る。
	 */
	public int getWidth() {
		// Returns 0 until the first successful load, and keeps the last size after the pixel data
		// is freed.
		if (dimensionImage != null) {
			return dimensionImage.width;
		}

		return 0;	//preload fail
	}

	/**
	 * 画像の高さを取得する。
	 * 読み込まれていない場合は0が返る。
	 */
	public int getHeight() {
		if (dimensionImage != null) {
			return dimensionImage.height;
		}

		return 0;	//preload fail
	}

	/**
	 * 外郭を取得する。
	 */
	public Rect2d getRect2dReal() {
		return rect2dReal;
	}

	/**
	 * ファイル名を取得する。
	 */
	String getFileName() {
		return file.getName();
	}

	/**
	 * 拡大率を取得する。
	 */
	double getScaleRatio() {
		return scaleRatio;
	}

	/**
	 * 回転角度を取得する。
	 */
	double getAngleDegree() {
		return angleDegree;
	}

	/**
	 * 選択状態を設定する。
	 */
	void setSelected(boolean sw) {
		selected = sw;
	}

	/**
	 * 選択状態か調べる。
	 */
	boolean isSelected() {
		return selected;
	}

	/**
	 * ピック処理を行う。
	 */
	void processPick(double x, double y) {
		// Each pick replaces the previous state, so a point outside the rectangle clears the
		// selection.
		if (rect2dReal.isInside(x, y) == true) {
			selected = true;
		} else {
			selected = false;
		}
	}

	//-----------------------------------------------------------
	//操作処理メソッド
	//-----------------------------------------------------------
	/**
	 * 平行移動する。
	 */
	void translate(int diffx, int diffy) {
		// Moves the clip centre and clip rectangle together in image pixels; rect2dReal is
		// unchanged, so the placement stays and the visible part of the image shifts, e.g. diffx 5
		// moves clip x from 100 to 105.
		clipCenterX += diffx;
		clipCenterY += diffy;
		rectangleClip.x += diffx;
		rectangleClip.y += diffy;
	}

	/**
	 * 拡大縮小する。
	 */
	void scale(double ratio, boolean isCurrent) {
		if (isCurrent == true) {
			// With isCurrent the ratio is added, not multiplied: 1.0 plus 0.1 gives 1.1; otherwise
			// it is set as given.
			scaleRatio += ratio;
		} else {
			scaleRatio = ratio;
		}
	}

	/**
	 * 回転する。
	 */
	void rotate(double angle, boolean isCurrent) {
		if (isCurrent == true) {
			// Same rule as scale, in degrees: 30 plus 15 gives 45 when isCurrent is true.
			angleDegree += angle;
		} else {
			angleDegree = angle;
		}
	}

	//---------------------------------------------------------------
	//回転・拡大のアトリビュート保存のためStateEditableインタフェースを実装する：ここから
	//---------------------------------------------------------------
	/**
	 *	状態を保存する。
	 *	引数のHashtableに状態保存済みをマークとして登録する。
	 */
	public void storeState(Hashtable hashTable) {
		// Only the first call per table records a clone, so the table keeps the state as it was
		// before the first change of the edit; since equals and hashCode are not overridden, keys
		// match by identity.
		if (hashTable.containsKey(this) == false) {
			//まだ状態は保存されていない。
			//状態重複なく保存されていなければ保存する。
			hashTable.put(this, this.clone());

			GeoStateEdit.isProcessEdit();
		}
	}

	/**
	 * 状態情報を復元する。
	 * restoreStateメソッドにて当オブジェクトが持つそれぞれのデータ保持フィールドの
	 * 値の変更を取り消し、復元を行う。
	 * （Undoアクションで呼ばれる）
	 */
	public void restoreState(Hashtable hashTable) {
		// The value is the clone stored by storeState for this same object.
		Object obj = hashTable.get(this);
		if (obj == null) {
			ErrorLog.println("IMGTImage::restoreState null this object");
			return;
		}
		if (!(obj instanceof IMGTImage)) {
			ErrorLog.println("IMGTImage::restoreState not IMGTImage");
			return;
		}
		IMGTImage ial = (IMGTImage)obj;

		restoreState(ial);
	}

	/**
	 * 状態情報を復元する。
	 * restoreStateメソッドにて当オブジェクトが持つそれぞれのデータ保持フィールドの
	 * 値の変更を取り消し、復元を行う。
	 * （Undoアクションで呼ばれる）
	 */
	public void restoreState(Object original) {
		if (original == null) {
			ErrorLog.println("IMGTImage::restoreState null this object");
			return;
		}
		if (!(original instanceof IMGTImage)) {
			ErrorLog.println("IMGTImage::restoreState not IMGTImage");
			return;
		}
		IMGTImage ial = (IMGTImage)original;

		//復元はアトリビュートのみ行う
		clipCenterX = ial.clipCenterX;
		clipCenterY = ial.clipCenterY;
		// setBounds copies the values into the existing rectangle, so any holder of rectangleClip
		// sees the restored clip.
		rectangleClip.setBounds(ial.rectangleClip);
		scaleRatio = ial.scaleRatio;
		angleDegree = ial.angleDegree;
	}
	//---------------------------------------------------------------
	//回転・拡大のアトリビュート保存のためStateEditableインタフェースを実装する：ここまで
	//---------------------------------------------------------------

	//---------------------------------
	//IMGTデータをcsvファイルへも保存する
	//---------------------------------
	boolean saveClippingCsv(Reportable reporter) {
		//.csvへの画像ファイル切り取り保存をする

		//切り取り情報のテキストをファイルに出力する。
		//ファイル名は画像ファイル名の拡張子を csv に変えたもの。
		String csvFileName = StringUtil.getChangedExtension(
								file.getAbsolutePath(),
								"csv");

		// The csv sits next to the image with its extension changed, e.g. scan.png becomes
		// scan.csv.
		File csvFile = new File(csvFileName);
		return IMGTUtil.saveClippingCsv(csvFile,
									clipCenterX,
									clipCenterY,
									scaleRatio,
									angleDegree,
									reporter);
	}
}
