/*
 * Abstract base for one geometric element inside a shapefile record. It keeps a back reference to
 * the owning SHPRecord, an optional scene, a float height offset and a byte of status flags, while
 * subclasses supply drawing, state saving and coordinate transforms. Attribute queries and record,
 * data and file lookups are all delegated to the owning record, so they work only while shpRecord
 * is set, which delete() undoes.
 */
package ixdefen.file.shp;

import java.awt.Graphics;
import java.util.Hashtable;

import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.SHPScene;
import ixdefen.util.AttrInfo;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/*
	Record内のElement
*/
public abstract class SHPElem implements Cloneable, Comparable
{
	/**
	 * Bit masks within the flags byte; each flag has its own bit, so a setter changes one flag
	 * without touching the others.
	 */
	protected static final byte FLAGS_IS_3D				= 0x01;
	protected static final int FLAGS_IS_EDITABLE		= 0x02;
	protected static final byte FLAGS_IS_DELETED		= 0x04;
	protected static final byte FLAGS_IS_VECTOR_MAPPED	= 0x08;
	protected static final byte FLAGS_IS_PROCESS_DONE	= 0x10;		// 処理済みフラグ
	protected static final byte FLAGS_IS_CHANGED		= 0x20;		// 変更フラグ

	protected SHPRecord shpRecord;		// 上位のrecord
	protected SHPScene shpScene;		// ベースのS.D.
	/**
	 * Scratch slot for callers' intermediate results; the class only stores and returns it.
	 */
	private   Object temporary;			// 計算用

	/**
	 * Stored as float, so each double increment is narrowed to float precision.
	 */
	protected float upShift;		// 押し込む量 正なら上がる
	protected byte flags;			// bit field

	// 状態の一時的な保存
	public abstract void storeState( Hashtable _stable );
	
	abstract void setShiftDiplay( double shiftDisplay );

	// 2D描画
	abstract void draw2D( Rect2d _drawRect, boolean _isVectorSelected, int _lodLevel, double[][] __pdd, Graphics _g );

	// 参照点を返す
	// ポリゴンなどの平面を表す場合、その中の一点を代表値として使うときに用いる。
	public abstract Point3d getReferPoint();
	
	// 座標系変換をかける
	abstract void transformBL2XY( boolean zone_8, int kind );

	// 座標系変換をはずす
	abstract boolean transformXY2BL( int kind, Reportable report );

	/**
	 * The flags start at zero, and only the 3D and editable bits are then set from the arguments.
	 */
	SHPElem( boolean _is3D, boolean _isEditable, SHPRecord _shpRecord )
	{
		shpRecord = _shpRecord;

		set3D( _is3D );
		setEditable( _isEditable );
	}

	public Object clone()
	{
		try
		{
			// Object.clone already copies every field shallowly; the copy shares the same record,
			// scene and temporary object rather than duplicating them.
			SHPElem _shpElem = ( SHPElem )super.clone();

			// 上位データは生きている必要あり
			_shpElem.shpRecord   = shpRecord;

			// bit field
			_shpElem.flags		= flags;

			// SHPScene
			_shpElem.shpScene	= shpScene;

			return _shpElem;
		}
		catch ( CloneNotSupportedException e )
		{
			// Cannot occur while the class implements Cloneable; InternalError signals that this
			// invariant was broken.
			throw new InternalError();	// パッケージエラー
		}
	}

	// 厳密にはcloneではないのでこの名前とする
	public Object cloneData()
	{
		try
		{
			// Like clone, this makes a shallow field copy that shares the owning record and scene.
			SHPElem _shpElem = ( SHPElem )super.clone();

			// bit field
			_shpElem.flags		= flags;

			return _shpElem;
		}
		catch ( CloneNotSupportedException e )
		{
			throw new InternalError();	// パッケージエラー
		}

	}

	void delete()
	{
		// After this, record-delegating methods such as getRecordNumber or getAttributeString
		// throw NullPointerException; the deleted flag is not changed here.
		shpRecord = null;
		shpScene = null;
	}

	public final boolean isDeleted(){ return (flags & FLAGS_IS_DELETED) != 0; }
	public void setDeleted( boolean deleted )
	{
		// The compound assignment narrows the int result of the bitwise operation back to byte, so
		// the mask can be complemented without an explicit cast.
		if ( deleted ) flags |= FLAGS_IS_DELETED;
		else	   flags &= ~FLAGS_IS_DELETED;
	}

	public final boolean is3D(){ return (flags & FLAGS_IS_3D) != 0; }
	public final void set3D( boolean value )
	{
		if ( value ) flags |=  FLAGS_IS_3D;
		else	     flags &= ~FLAGS_IS_3D;
	}
	
	/**
	 * Only sets the bit; set3D(false) is needed to clear it.
	 */
	public void setTo3D(){ flags |= FLAGS_IS_3D; }

	public final boolean isVectorMapped(){ return (flags & FLAGS_IS_VECTOR_MAPPED) != 0; }
	/**
	 * One-way: no method here clears this bit.
	 */
	public final void setVectorMapped() { flags |= FLAGS_IS_VECTOR_MAPPED; }

	public final boolean isProcessDone(){ return (flags & FLAGS_IS_PROCESS_DONE) != 0; }
	public void setProcessDone( boolean tf ){ if( tf ) flags |= FLAGS_IS_PROCESS_DONE; else flags &= ~FLAGS_IS_PROCESS_DONE; }

	public final boolean isChanged(){ return (flags & FLAGS_IS_CHANGED) != 0; }
	public void setChanged( boolean tf ){ if( tf ) flags |= FLAGS_IS_CHANGED; else flags &= ~FLAGS_IS_CHANGED; }

	public SHPRecord getShpRecord(){ return shpRecord; }
	void setShpRecord( SHPRecord _shpRecord )
	{
		shpRecord = _shpRecord;
	}

	// 便宜上の取得
	public int getRecordNumber(){ return shpRecord.getRecordNumber(); }
	public final SHPData getShpData(){ return shpRecord.getShpData(); }
	public final String getFileName(){ return shpRecord.getFileName(); }

	public final void setShpScene( SHPScene _shpScene )
	{
		// A null scene is logged but still stored.
		if ( _shpScene == null )
		{
			Chk.wrt( "SHPElem::setShpScene null scene" );
		}

		shpScene = _shpScene;
	}
	public final SHPScene getShpScene(){ return shpScene; }

	// 属性
	public final boolean hasFieldName( String _field )
	{
		return ( shpRecord.hasFieldName( _field ) );
	}
	public String[] getFieldNames(){ return shpRecord.getFieldNames(); }
	public String[] getFieldValues() { return shpRecord.getFieldValues(); }

	public String getAttributeMessage()
	{
		return shpRecord.getAttributeMessage();
	}

	public String getAttributeString( String _field )
	{
		return shpRecord.getAttributeString( _field );
	}
	public String getAttributeString( int index )
	{
		return shpRecord.getAttributeString( index );
	}

	public double getAttributeDouble( String _field )
	{
		return shpRecord.getAttributeDouble( _field );
	}
	public double getAttributeDouble( int index )
	{
		return shpRecord.getAttributeDouble( index );
	}

	public int getAttributeInt( String _field )
	{
		return shpRecord.getAttributeInt( _field );
	}
	public int getAttributeInt( int _index )
	{
		return shpRecord.getAttributeInt( _index );
	}

	public AttrInfo getAttrInfo( SHPCode2Name codeName )
	{
		return shpRecord.getAttrInfo( codeName );
	}


	public final boolean isEditable(){ return (flags & FLAGS_IS_EDITABLE) != 0; }
	public void setEditable( boolean _editable )
	{
		if ( _editable ) flags |=  FLAGS_IS_EDITABLE;
		else	     flags &= ~FLAGS_IS_EDITABLE;
	}

	// 高さ制御
	public void clearUpShift(){ upShift = 0.0f; }
	/**
	 * Adds a difference to the current offset; clearUpShift resets it to zero.
	 */
	public void incrementUpShift( double shift ){ upShift += shift; }		// 差分
	public double getUpShift(){ return upShift; }

	public void restoreState( SHPElem _editElement )
	{
		// Copies back only the record and the flags; upShift, scene and temporary keep their
		// current values.
		shpRecord = _editElement.shpRecord;

		flags = _editElement.flags;
	}

	// 属性が同じかどうか
	public boolean isSameAttribute( SHPElem _shpElem )
	{
		return shpRecord.isSameAttribute( _shpElem.shpRecord );
	}
	
	// 属性が同じかどうかだが、提示された属性番号は無視する
	public boolean isSameAttributeWithoutOne( SHPElem _shpElem, int ignoreNum )
	{
		return shpRecord.isSameAttributeWithoutOne( _shpElem.shpRecord, ignoreNum );
	}

	public double getShiftDisplay() { return shpRecord.getShiftDisplay(); }
	
	// 一時使用用
	public void setTemporary( Object o ) { temporary = o; }
	public Object getTemporary() { return temporary; }
	
	// 常に等しいとみなす
	public int compareTo( Object o )
	{
		// Every comparison returns 0, so a stable sort leaves elements in their existing order.
		if( o == null ) return 0;
		if( ! (o instanceof SHPElem ) ) return 0;

		SHPElem elem = (SHPElem)o;

		return 0;
	}

}
