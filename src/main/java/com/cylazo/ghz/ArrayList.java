/*
 * Growable list of object references backed by one array that is always exactly as long as the
 * list: every add, insert, grow or removal allocates a new array and copies the kept slots, so
 * getSize is the array length, counting any null slots left by setElement.
 */
package com.cylazo.ghz;

public class ArrayList {
    public Object[] object = null;
    
    public ArrayList() {
        object = new Object[0];
    }

    /**
     * Reallocates to newLen and copies the whole old array, so newLen must be at least the current
     * length or arraycopy throws; any new tail slots are null.
     */
    public void ZoomMax(int newLen) {
        Object[] temp = this.object;
        this.object = new Object[newLen];
        System.arraycopy(temp, 0, this.object, 0, temp.length);
    }
    
    /**
     * Keeps only the first newLen elements, so newLen must not exceed the current length.
     */
    public void ZoomMin(int newLen) {
        Object[] temp = this.object;
        this.object = new Object[newLen];
        System.arraycopy(temp, 0, this.object, 0, this.object.length);
    }
    
    public void addElement(Object obj) {
        ZoomMax(this.object.length + 1);
        object[this.object.length - 1] = obj;
    }
    
    public Object getElement(int index) {
        return this.object[index];
    }
    
    public int getSize() {
        return this.object.length;
    }
    
    /**
     * Compares by identity, not equals, and returns the first match.
     */
    public int indexOf(Object obj) {
        for (int i = 0; i < object.length; i++) {
            if (obj == object[i]) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Example: with 3 elements and index 1, the array grows to 4, slots 3 and 2 take the values
     * from 2 and 1, and slot 1 gets obj; an index at or past the end goes to setElement instead.
     */
    public void insertElement(int index, Object obj) {
        int len = this.object.length;

        if (index < len) {
            ZoomMax(len + 1);
            // shift elements one slot to the right, starting from the new last slot
            for (int i = len; i >= index; i--) {
                if (i == index) {
                    object[i] = obj;
                } else {
                    object[i] = this.object[i - 1];
                }
            }
        } else {
            setElement(index, obj);
        }
    }
    
    public void removeAllElements() {
        for (int i = 0; i < this.object.length; i++) {
            this.object[i] = null;
        }
        this.object = new Object[0];
    }
    
    /**
     * Shifts later elements left over the removed one, then drops the last slot; the list must not
     * be empty.
     */
    public void removeElement(int index) {
        for (int i = index; i < this.object.length - 1; i++) {
            this.object[i] = this.object[i + 1];
        }
        this.object[this.object.length - 1] = null;
        ZoomMin(this.object.length - 1);
    }
    
    public void removeElement(Object obj) {
        int index = indexOf(obj);

        if (index != -1) {
            for (int i = index; i < this.object.length - 1; i++) {
                this.object[i] = this.object[i + 1];
            }
            this.object[this.object.length - 1] = null;
            ZoomMin(this.object.length - 1);
        }
    }
    
    public void setElement(int index, Object obj) {
        // An index past the end grows the array to index+1, leaving any skipped slots null.
        if (index >= this.object.length) {
            ZoomMax(index + 1);
            this.object[index] = obj;
        } else {
            this.object[index] = obj;
        }
    }    
    
}
