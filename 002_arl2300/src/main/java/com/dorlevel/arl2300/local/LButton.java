/*
 * Abstract JButton that registers itself as its own action listener and forwards each click to the
 * subclass's clicked method.
 */
package com.dorlevel.arl2300.local;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;

abstract public class LButton extends JButton implements ActionListener {
    private final int fontSize = 12;

    public LButton(String text) {
        this(text, false);
    }
  
    /**
     * Text buttons get a 12-point SansSerif font, bold or plain, while the icon constructors keep
     * the look-and-feel font.
     */
    public LButton(String text, boolean bold) {
        super(text);
        if(bold) {
            setFont(new Font("SansSerif", Font.BOLD, fontSize));
        } else {
            setFont(new Font("SansSerif", Font.PLAIN, fontSize));
        }
        addActionListener(this);
    }

    public LButton(ImageIcon ic) {
        super(ic);
        addActionListener(this);
    }
    public LButton(String title, String imgpath) {
        super(title);
        // imgpath is resolved as a class-path resource through this class's loader, not as a
        // file-system path.
        URL url = this.getClass().getClassLoader().getResource(imgpath);
        ImageIcon ic = new ImageIcon(url);
        
        this.setIcon(ic);
        addActionListener(this);
    }
    
    abstract public void clicked(ActionEvent ev);

    public void actionPerformed(ActionEvent ev) {
        clicked(ev);
    }
}
