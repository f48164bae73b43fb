/*
 * Mutable holder for one spinner entry: a drawable resource id, a display name and a string id,
 * each with a getter and a setter.
 */
package com.fenviza.inrestoc.leftpanespinner;

public class SpinnerItem {
    int drawableResId;
    String name;
    String id;

    public SpinnerItem(int drawableResId, String name,String id) {
        this.drawableResId = drawableResId;
        this.name = name;
        this.id=id;
    }

    public int getDrawableResID() {
        return drawableResId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setDrawableResID(int drawableResId) {
        this.drawableResId = drawableResId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
