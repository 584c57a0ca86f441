/*
 * Tallies string occurrences, keeping one SetStringInt per distinct string in a HashMap. Null and
 * empty strings are merged into a separate bucket kept outside the map, and a running total counts
 * every increment. getModeSetStringInt builds on getStringInt to pick the most frequent entry.
 */
package ixdefen.util;

import java.util.Arrays;
import java.util.HashMap;

public class CounterString {

    private HashMap hashMap;

    /**
     * Counts every increment call, null and empty strings included.
     */
    private int countWhole = 0;
    private SetStringInt setStringIntNull;

    public CounterString(){
        hashMap = new HashMap();
    }

    /**
     * small only sets the map's initial capacity.
     */
    public CounterString(int small){
        hashMap = new HashMap(small);
    }

    public final void increment(String stringValue){

        // Null and "" are counted together in setStringIntNull. Like the map entries, it is
        // created with count 0 and then incremented.
        if(stringValue == null || stringValue.length() == 0){

            if(setStringIntNull == null){
                setStringIntNull = new SetStringInt(null,0);
            }

            setStringIntNull.increment();

        }else{

            SetStringInt setStringInt = (SetStringInt)hashMap.get(stringValue);

            if(setStringInt == null){
                setStringInt = new SetStringInt(stringValue,0);
                hashMap.put(stringValue, setStringInt);
            }

            setStringInt.increment();

        }
        // 全体の件数
        countWhole ++;
    }

    /**
     * Returns null only when nothing was counted. Map entries come in HashMap order, unsorted, and
     * the null/empty bucket, if present, is always last.
     */
    public final SetStringInt[] getStringInt(){

        if(hashMap.isEmpty()){
            if(setStringIntNull == null){
                return null;
            }else{
                SetStringInt[] setStringInts = new SetStringInt[1];
                setStringInts[0] = setStringIntNull;
                return setStringInts;
            }
        }else{

            Object[] objs = hashMap.values().toArray();

            SetStringInt[] setStringInts;
            if(setStringIntNull == null){
                setStringInts = new SetStringInt[objs.length];
                System.arraycopy(objs, 0, setStringInts, 0, objs.length);
            }else{
                setStringInts = new SetStringInt[objs.length+1];
                System.arraycopy(objs, 0, setStringInts, 0, objs.length);
                setStringInts[objs.length] = setStringIntNull;
            }

            return setStringInts;
        }
    }


    public int getCount(String stringValue){

        // Looks only in the map, so null or empty input returns 0 even after such values were
        // counted.
        SetStringInt setStringInt = (SetStringInt)hashMap.get(stringValue);
        if(setStringInt == null) return 0;
        return setStringInt.getInt();
    }

    public int getCountWhole(){
        return countWhole;
    }


    /**
     * 一番多いStringのそのSetStringIntを返す
     * @return
     */
    public SetStringInt getModeSetStringInt(boolean wholeString){

        SetStringInt[] setStringInt0s = getStringInt();

        if(setStringInt0s == null || setStringInt0s.length == 0){
            Chk.wrt("CounterString::getModeString setStringInt0 is null");
            return null;
        }

        // Sets a static sort mode on SetStringInt, which every later sort of that class also uses.
        SetStringInt.setSortByString(wholeString);

        Arrays.sort(setStringInt0s);

        // 件数の多い順に並んでいるとは限らないので、全件から最大を探す
        int countMax = -1;
        SetStringInt setStringInt0Mode = null;

        // countMax starts at -1, so the first entry is taken at once. Strict > then keeps the
        // first entry with the highest count, so the sort order above decides ties.
        for(int k=0;k<setStringInt0s.length;k++){

            int countCurrent = setStringInt0s[k].getInt();

            if(countCurrent > countMax){
                setStringInt0Mode = setStringInt0s[k];
                countMax = countCurrent;
            }
        }

        return setStringInt0Mode;

    }
}
