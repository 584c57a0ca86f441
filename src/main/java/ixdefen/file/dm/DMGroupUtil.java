/*
 * Converts a list or object array of groups into a typed DMGroup array, and writes a recursive
 * debug dump of a group tree through Chk.wrt. Both copy helpers return null instead of an empty
 * array, so callers must check for null before reading the length. The dump starts each top-level
 * group at level 1 and passes level + 1 down to each subgroup.
 */
package ixdefen.file.dm;

import java.util.ArrayList;

import ixdefen.util.Chk;

public class DMGroupUtil {
    /**
     * ArrayListからDMGroup[]を作成する（シャローコピー）。
     * @param list	ArrayList	元となるArrayListのインスタンス
     * @return	DMGroup[]	DMGroup[]のインスタンス、ただしlistがemptyの場合はnullを返す
     */
    public static DMGroup[] systemArraycopy(ArrayList list) {
		// The list must not be null, because isEmpty is called on it directly.
		if (list.isEmpty() == true) {
			return null;
		}
		Object[] objectArray = list.toArray();
		DMGroup[] dmGroupArray = new DMGroup[objectArray.length];
		// The new array refers to the same group objects as the list. System.arraycopy throws
		// ArrayStoreException if any element is not a DMGroup.
		System.arraycopy(objectArray, 0, dmGroupArray, 0, objectArray.length);
		return dmGroupArray;
    }
    /**
     * Object[]から DMGroup[] を作成する（シャローコピー）
     * @param objectArray	Object[]	Object[]のインスタンス
     * @return	DMGroup[]	DMGroup[]のインスタンス、ただしobjectArrayがnullまたは空の場合はnullを返す
     */
    public static DMGroup[] systemArraycopy(Object[] objectArray) {
    	if (objectArray == null) {
    		return null;
    	}
    	if (objectArray.length == 0) {
    		return null;
    	}
		DMGroup[] dmGroupArray = new DMGroup[objectArray.length];
		System.arraycopy(objectArray, 0, dmGroupArray, 0, objectArray.length);
		return dmGroupArray;
    }
    /**
     * DMGroupの内容をデバッグのためにダンプする。
     * @param dmGroupArray	DMGroup[]	ダンプする対象のDMGroup[]
     */
    public static void processDumpDmGroup(DMGroup[] dmGroupArray) {
        // Null and zero-length input are handled the same way: one line is logged and nothing is
        // dumped.
        if (dmGroupArray == null || dmGroupArray.length == 0) {
            Chk.wrt("DMGroupUtil::processCheck dmGroup is null");
            return;
        }
        // Top-level groups print as level 1, so their direct subgroups print as level 2.
        final int processLevel = 1;
        for (int i = 0; i < dmGroupArray.length; i++) {
        	DMGroup dmGroup = dmGroupArray[i];
        	processDumpDmGroup(dmGroup, processLevel);
        }
    }
    /**
     * DMGroupの内容をデバッグのためにダンプする。
     * @param dmGroup	DMGroup	ダンプする対象のDMGroup
     * @param level	int	ダンプする場合のレベル、1から開始
     */
    public static void processDumpDmGroup(DMGroup dmGroup, int level) {
        // When the element array is null, the element count is printed as 0 instead of failing.
        Object[] objectArray = dmGroup.getElementArrayShallow(false);
    	String wrtLa = "DMGroupUtil::processDumpDmGroup";
    	wrtLa += " " + level;
    	wrtLa += " classCode = " + dmGroup.getClassCode();
    	wrtLa += " object.length = ";
    	wrtLa += (objectArray != null) ? objectArray.length : 0;
    	Chk.wrt(wrtLa);
        // Recursion stops at groups whose subgroup array is null. Each nesting adds 1 to the
        // level, so a subgroup of a subgroup of a top-level group prints level 3.
        DMGroup[] dmGroupArray = dmGroup.getDmGroupArrayShallow();
        if (dmGroupArray != null) {
        	for (int j = 0; j < dmGroupArray.length; j++) {
        		DMGroup dmGroupSub = dmGroupArray[j];
            	// Every entry must be non-null, because the recursive call reads the group
            	// immediately.
            	processDumpDmGroup(dmGroupSub, level + 1);
        	}
        	return;
        }
    }
}
