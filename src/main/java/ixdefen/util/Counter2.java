/*
 * Counts how many times one group was hit, keeps every object added to it, and orders groups by
 * that count.
 */
package ixdefen.util;

import java.util.ArrayList;

public class Counter2 implements Comparable {

    /**
     * Starts at 1 because the constructor adds the first object; each increment adds one more, so
     * count always equals the list size.
     */
    private int count = 1;
    private ArrayList arrayList = new ArrayList();

    public Counter2(Object obj){
        arrayList.add(obj);
    }

    public final int getCount(){
        return this.count;
    }

    public Object[] getObject(){

        if(arrayList.isEmpty())
            return null;
        return arrayList.toArray();
    }

    public final void increment(Object obj){
        this.count++;
        arrayList.add(obj);
    }

    @Override
    public int compareTo(Object counter){
        Counter2 counter2 = (Counter2)counter;
        return (count - counter2.count);
    }
}
