/*
 * Horizontal JSlider with painted ticks and labels that also responds to the mouse wheel.
 */
package com.dorlevel.arl2300.local;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JSlider;

public class LSlider extends JSlider implements MouseWheelListener {
    public LSlider() {
        // The default range is 0 to 255 starting at 0, with major ticks every 50 and minor ticks
        // every 10. The other constructors change the range and, in the last one, the major
        // spacing.
        super(JSlider.HORIZONTAL, 0, 255, 0);
        setMajorTickSpacing(50);
        setMinorTickSpacing(10);
        setPaintTicks(true);
        setPaintLabels(true);
        addMouseWheelListener(this);
    }
    
    public LSlider(int min, int max, int value) {
        super(JSlider.HORIZONTAL, min, max, value);
        setMajorTickSpacing(50);
        setMinorTickSpacing(10);
        setPaintTicks(true);
        setPaintLabels(true);
        addMouseWheelListener(this);
    }

    public LSlider(int min, int max, int value, int spacing) {
        super(JSlider.HORIZONTAL, min, max, value);
        setMajorTickSpacing(spacing);
        setMinorTickSpacing(10);
        setPaintTicks(true);
        setPaintLabels(true);
        addMouseWheelListener(this);
    }

    public void mouseWheelMoved(MouseWheelEvent env) {
        // Any wheel movement changes the value by exactly one, however many notches turned:
        // negative rotation lowers it and positive rotation raises it. The slider model keeps the
        // result within min and max.
        int cnt = env.getWheelRotation();
        if(cnt < 0) {
            setValue(getValue()-1);
        } else if(cnt > 0) {
            setValue(getValue()+1);
        }
    }
}
