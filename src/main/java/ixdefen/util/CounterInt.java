/*
 * Tallies how often each int value is seen, keeping one SetIntInt per distinct value in a HashMap
 * keyed by the boxed value.
 */
package ixdefen.util;

import java.util.Arrays;
import java.util.HashMap;

public class CounterInt {

    private HashMap hashMap = new HashMap();

    public final void increment(int intValue){

        // Boxed keys compare by value, so equal ints reach the same entry.
        Integer intObj = new Integer(intValue);

        SetIntInt setIntInt = (SetIntInt)hashMap.get(intObj);
        if(setIntInt != null){
            setIntInt.incrementValue();
        }else{
            setIntInt = new SetIntInt(intValue, 1);
            hashMap.put(intObj, setIntInt);
        }
    }

    /**
     * Returns null rather than an empty array when nothing was counted. The sort order comes from
     * SetIntInt's compareTo.
     */
    public SetIntInt[] getSetIntInt(){

        if(hashMap.isEmpty()) return null;

        Object[] objs = hashMap.values().toArray();

        SetIntInt[] setIntInts = new SetIntInt[objs.length];
        // values().toArray() yields Object[], so the entries are copied into a typed array before
        // sorting.
        System.arraycopy(objs, 0, setIntInts, 0, objs.length);

        Arrays.sort(setIntInts);

        return setIntInts;
    }
}
