/*
 * Acts as an undo-state holder: restoreState walks every key of the saved Hashtable. A GeoStorable
 * key is restored from its own stored value, and any other StateEditable key is handed the whole
 * table. storeState records nothing, so all restored state comes from entries that other objects
 * put in the table.
 */
package ixdefen.swing;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.geometry.GeoStorable;

import org.jogamp.vecmath.Vector3d;

public class GeoStateInfo implements StateEditable {

	private Vector3d offsetVector;
	private boolean useOffset;

	public GeoStateInfo( Vector3d offsetVector ) {
		super();
		this.useOffset = true;
		this.offsetVector = offsetVector;
	}

	public void storeState( Hashtable state ) {

		return;
	}
	public void restoreState( Hashtable state ) {

		if ( useOffset ) {

		}

		Enumeration enumeration = null;
		enumeration = state.keys();
		while ( enumeration.hasMoreElements() ) {
			Object obj = enumeration.nextElement();
			if ( obj instanceof GeoStorable ) {
				((GeoStorable) obj).restoreState( state.get( obj ) );

			} else if ( obj instanceof StateEditable ) {
				((StateEditable) obj).restoreState( state );
			}
		}
		return;
	}

	public void notUseOffset() {
		useOffset = false;
		return;
	}

} // end of class GeoStateInfo
