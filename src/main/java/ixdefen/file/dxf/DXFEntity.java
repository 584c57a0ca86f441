/*
 * Abstract base for DXF entities. It holds a color number, an owning layer, an accumulated
 * up-shift, a scene link, a deleted flag bit and a caller-owned scratch object. Color numbers 0
 * and 256 defer to the layer color. Display, line width, line kind and attribute queries read
 * through the layer reference. clone keeps everything except the scene, while restoreState copies
 * only color, layer and flags.
 */
package ixdefen.file.dxf;

import java.util.Hashtable;

import ixdefen.j3d.loader.DXFScene;
import ixdefen.util.AttrInfo;
import ixdefen.util.Chk;

/**
 * DXFエンティティの抽象クラス
 *
 */
public abstract class DXFEntity implements Cloneable {

	//エンティティ名
	/** DXFエンティティ名 = "TEXT" */
	public static final String DXF_ENTITY_NAME_TEXT      = "TEXT";
	/** DXFエンティティ名 = "POLYLINE" */
	public static final String DXF_ENTITY_NAME_POLYLINE  = "POLYLINE";
	/** DXFエンティティ名 = "LINE" */
	public static final String DXF_ENTITY_NAME_LINE      = "LINE";
	/** DXFエンティティ名 = "ARC" */
	public static final String DXF_ENTITY_NAME_ARC       = "ARC";
	/** DXFエンティティ名 = "CIRCLE" */
	public static final String DXF_ENTITY_NAME_CIRCLE    = "CIRCLE";
	/** DXFエンティティ名 = "POINT" */
	public static final String DXF_ENTITY_NAME_POINT     = "POINT";
	
	//線種
	/** 線種 = "CONTINUOUS" 実線 */
	public static final String LINE_KIND_CONTINUOUS = "CONTINUOUS";
	/** 線種 = "CENTER" */
	public static final String LINE_KIND_CENTER = "CENTER";
	/** 線種 = "DASHDOT" */
	public static final String LINE_KIND_DASHDOT = "DASHDOT";
	/** 線種 = "DASHED" */
	public static final String LINE_KIND_DASHED = "DASHED";
	/** 線種 = "DIVIDE" */
	public static final String LINE_KIND_DIVIDE = "DIVIDE";
	/** 線種 = "DOT" */
	public static final String LINE_KIND_DOT = "DOT";
	/** 線種 = "HIDDEN" */
	public static final String LINE_KIND_HIDDEN = "HIDDEN";
	/** 線種 = "BORDER" */
	public static final String LINE_KIND_BORDER = "BORDER";
	/** 線種 = "PHANTOM" */
	public static final String LINE_KIND_PHANTOM = "PHANTOM";

	//フラグ定義
	protected final static byte FLAGS_IS_DELETED  = 1 << 0;//削除の場合

	//本クラスをクローンする場合、参照と値のコピーがあるので注意すること

	protected int    colorNumber;//エンティティ色番号
	/**
	 * Shared, not duplicated; clones and restored entities point to the same layer object.
	 */
	protected DXFLayer dxfLayer;//参照コピー

	/**
	 * Stored as float, so each double passed to incrementUpShift is narrowed when added.
	 */
	protected float  upShift;//押し上げ量

	/**
	 * Reset to null in clone, so a copy has no scene until setDxfScene is called.
	 */
	protected DXFScene dxfScene;//クローン時はコピーしない

	/**
	 * Bit field; bit 0 marks logical deletion.
	 */
	protected byte    flags;//各種フラグ

	protected Object   temporary;//参照用（呼び元でしか用いない）

	/**
	 * コンストラクタ
	 * @param color
	 */
	public DXFEntity(int color) {
		this.colorNumber = color;
	}

	/**
	 * コンストラクタ
	 * @param color
	 * @param layer
	 */
	public DXFEntity(int color, DXFLayer layer) {
		this.colorNumber = color;
		this.dxfLayer    = layer;
	}

	/**
	 * 複製を生成します（レイヤは参照コピー、シーンは未設定）
	 * @return
	 */
	@Override
	public Object clone() {
		DXFEntity entity;
		try {
			// super.clone already makes a shallow copy of every field, including upShift and
			// temporary. The assignments below repeat that, and dxfScene is then cleared.
			entity = (DXFEntity)super.clone();
			entity.colorNumber = this.colorNumber;
			entity.dxfLayer    = this.dxfLayer;
			entity.flags       = this.flags;
			entity.dxfScene    = null;
		} catch(CloneNotSupportedException e) {
			throw new InternalError();
		}
		return entity;
	}

	/**
	 * グローバル変数の設定
	 * @param entity
	 */
	public void restoreState(DXFEntity entity) {
		// Copies only color, layer and flags; this entity's upShift, scene and temporary are left
		// as they are.
		this.colorNumber = entity.colorNumber;
		this.dxfLayer    = entity.dxfLayer;
		this.flags       = entity.flags;
	}

	/**
	 * テーブルへグローバル変数をセーブします
	 * @param table
	 */
	public abstract void storeState(Hashtable table);

	public DXFLayer getDxfLayer() {
		return this.dxfLayer;
	}

	/**
	 * 色を取得（論理色）
	 * @return
	 */
	public final int getColorNumber() {
		return this.colorNumber;
	}

	/**
	 * 色を設定
	 * @param color
	 */
	public void setColorNumber(int color) {
		this.colorNumber = color;
	}

	/**
	 * dxfレイヤ名の取得
	 * @return
	 */
	public String getLayerName() {
		if (this.dxfLayer != null) {
			return this.dxfLayer.getLayerName();
		} else {
			// An entity without a layer reports layer "0".
			return "0";
		}
	}

	/**
	 * 色を取得します
	 * @param layerColor 親レイヤ色
	 * @return
	 */
	public final int getColorNumber(int layerColor) {
		// For example, colorNumber 0 or 256 with layerColor 3 returns 3, while colorNumber 5
		// returns 5 whatever the layer color.
		switch (this.colorNumber) {
		case 0://ブロック色
			return layerColor;
		case 256://レイヤ色
			return layerColor;
		default:
			return this.colorNumber;
		}
	}

	/**
	 * 表示エンティティカラー値かを取得します
	 * @return
	 */
	public final boolean isEntityColor() {
		switch (this.colorNumber) {
		case 0://色BLOCKの場合、レイヤ色を使う
			return false;
		case 256://色LAYERの場合、レイヤ色を使う
			return false;
		default:
			return true;
		}
	}

	/**
	 * 表示の対象エンティティか
	 * @return
	 */
	public final boolean isDisplayEntity() {
		// Negative color numbers are never displayed, and deleted entities are hidden. Otherwise
		// the layer decides, so dxfLayer must be non-null here, unlike in getLayerName.
		if (this.colorNumber < 0) {
			return false;
		}
		if (isDeleted()) {
			return false;
		}
		//レイヤが「表示」の場合、表示する
		return this.dxfLayer.isDisplayLayer();
	}

	/**
	 * レイヤの表示可否を取得します
	 * @return
	 */
	public final boolean isDisplayLayer() {
		return this.dxfLayer.isDisplayLayer();
	}

	/**
	 * 属性情報を取得します
	 * @return
	 */
	public String getAttributeMessage() {
		String msg;
		// Requires a layer attached to a DXFData, because the file name is read through it.
		String fileName = this.dxfLayer.getDxfData().getFileName();
		msg = "レイヤ名=「" + this.dxfLayer.getLayerName() + "」 色番号=" + this.colorNumber + " ファイル名=" + fileName;
		return msg;
	}

	/**
	 * 押し上げ量設定を初期化します
	 */
	public void clearUpShift() {
		this.upShift = 0.0f;
	}

	/**
	 * 押し上げ量設定
	 * @param upShift
	 */
	public void incrementUpShift(double upShift) {
		// Accumulates; call clearUpShift first to restart from 0.
		this.upShift += upShift;
	}
	public double getUpShift() {
		return this.upShift;
	}

	/**
	 * レイヤをセットします
	 * @param layer
	 */
	public void setDxfLayer(DXFLayer layer) {
		this.dxfLayer = layer;
	}

	/**
	 * DXFEntityの属性を取得します
	 * @return
	 */
	public AttrInfo getAttrInfo() {
		String colorName = null;
		// Only 0, 256 and 1 to 7 get a name; any other number leaves colorName null.
		switch (this.colorNumber) {
		case 0:
			colorName = "BYBLOCK";
			break;
		case 256:
			colorName = "BYLAYER";
			break;
		case 1:
			colorName = "赤";
			break;
		case 2:
			colorName = "黄色";
			break;
		case 3:
			colorName = "緑";
			break;
		case 4:
			colorName = "水色";
			break;
		case 5:
			colorName = "青";
			break;
		case 6:
			colorName = "紫";
			break;
		case 7:
			colorName = "白";
			break;
		}

		AttrInfo attrInfo = new AttrInfo(10);
		attrInfo.addAttribute("色番号", Integer.toString(this.colorNumber), colorName, true, false);
		// Layer attributes are merged after the color entry, and only when a layer is set.
		if (this.dxfLayer != null) {
			attrInfo.merge(this.dxfLayer.getAttrInfo());
		}
		return attrInfo;
	}

	/**
	 * dxfSceneの設定
	 * @param scene
	 */
	public final void setDxfScene(DXFScene scene) {
		// A null scene is logged but still stored.
		if (scene == null) {
			Chk.wrt("DXFEntity::setDxfScene null scene");
		}
		this.dxfScene = scene;
	}

	/**
	 * dxfSceneの取得
	 * @return
	 */
	public final DXFScene getDxfScene() {
		return this.dxfScene;
	}

	/**
	 * 不要エンティティの場合
	 * @return
	 */
	public final boolean isDeleted() {
		// Deletion is only a flag bit. The entity stays where it is, and isDisplayEntity filters
		// it out.
		return (this.flags & FLAGS_IS_DELETED) != 0;
	}

	/**
	 * 論理削除
	 * @param flag
	 */
	public void setDeleted(boolean flag) {
		if (flag) {
			// Setting or clearing touches only bit 0 and leaves any other flag bits intact.
			this.flags |= FLAGS_IS_DELETED;//1を設定
		} else {
			this.flags &= (~FLAGS_IS_DELETED);//1を消す
		}
	}

	/**
	 * 線幅
	 * @return
	 */
	public final int getLineWidth() {
		// Line width and line kind come from the layer alone and need a non-null layer.
		return this.dxfLayer.getLineWidth();
	}

	/**
	 * 線種
	 * @return
	 */
	public String getLineKind() {
		return this.dxfLayer.getLineKind();
	}

	/**
	 * ファイル名の取得
	 * @return
	 */
	public final String getFileName() {
		// Returns null when no layer is set, unlike getLayerName, which returns "0".
		if (this.dxfLayer != null) {
			return this.dxfLayer.getFileName();
		} else {
			return null;
		}
	}

	/**
	 * 参照用（呼び元でしか用いない）
	 * @param own
	 */
	public void setTemporary(Object own) {
		this.temporary = own;
	}
	/**
	 * 参照用（呼び元でしか用いない）
	 * @return
	 */
	public Object getTemporary() {
		return this.temporary;
	}
}
