// Stand-in for HoloGraphLibrary.
package com.echo.holographlibrary;

/**
 * Stand-in for HoloGraphLibrary: one slice of a PieGraph, a value drawn in a colour.
 */
public class PieSlice {

    private int mColor;
    private float mValue;

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public float getValue() {
        return mValue;
    }

    public void setValue(float value) {
        mValue = value;
    }
}
