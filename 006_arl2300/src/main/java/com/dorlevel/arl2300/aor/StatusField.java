/*
 * Bold sans-serif label whose one-space text keeps its height before any status arrives.
 */
package com.dorlevel.arl2300.aor;

import java.awt.Font;

import javax.swing.JLabel;

class StatusField extends JLabel {
    StatusField(int fontsize) {
        super();
        this.setFont(new Font("SansSerif", Font.BOLD, fontsize));
        this.setText(" ");
    }
}
