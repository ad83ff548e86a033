/*
 * Wraps a JPanel and a GridBagLayout so components can be placed by row, column and span. A caller
 * first calls initGBL with the grid size, which gives every row and column the same minimum size
 * and weight and installs the layout on the panel. It then calls putGBL or add for each component,
 * and a single GridBagConstraints object is rewritten for every placement.
 */
package com.dorlevel.arl2300.local;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

public class GBLWrap {
    /**
     * Short aliases for the GridBagConstraints anchor values, passed as the anchor argument of
     * putGBL and add.
     */
    public static final int a_north = GridBagConstraints.NORTH;
    public static final int a_south = GridBagConstraints.SOUTH;
    public static final int a_west = GridBagConstraints.WEST;
    public static final int a_east = GridBagConstraints.EAST;
    public static final int a_nwest = GridBagConstraints.NORTHWEST;
    public static final int a_neast = GridBagConstraints.NORTHEAST;
    public static final int a_swest = GridBagConstraints.SOUTHWEST;
    public static final int a_seast = GridBagConstraints.SOUTHEAST;
    public static final int a_center = GridBagConstraints.CENTER;
    
    /**
     * Aliases for the GridBagConstraints fill values, passed as the fill argument.
     */
    public static final int f_none = GridBagConstraints.NONE;
    public static final int f_horz = GridBagConstraints.HORIZONTAL;
    public static final int f_vert = GridBagConstraints.VERTICAL;
    public static final int f_both = GridBagConstraints.BOTH;

    /**
     * These pixel sizes and the weight are applied to each row and column by initGBL, so changing
     * them afterwards has no effect until initGBL runs again.
     */
    private int rowHeight = 15;
    private int colWidth = 40;
    private double weights = 1.0;

    private JPanel pnl;
    private GridBagLayout layout;
    private GridBagConstraints gbc;

    public GBLWrap(JPanel lpnl) {
        pnl = lpnl;
        layout = new GridBagLayout();
        gbc = new GridBagConstraints();
    }

    public GBLWrap(JPanel lpnl, int rowH, int colW) {
        this(lpnl);
        rowHeight = rowH;
        colWidth = colW;
    }

    public GBLWrap(JPanel lpnl, int rowH, int colW, double w) {
        this(lpnl, rowH, colW);
        weights = w;
    }


    /**
     * Each column gets minimum width colWidth and each row height rowHeight, all with the same
     * weight. For example, initGBL(3, 4) with the defaults gives four 40-pixel columns and three
     * 15-pixel rows, and the equal weights share spare space evenly.
     */
    public void initGBL(int rows, int cols) {
        layout.columnWeights = new double[cols];
        layout.columnWidths = new int[cols];
        for(int i = 0; i < cols; i++) {
            layout.columnWeights[i] = weights;
            layout.columnWidths[i] = colWidth;
        }
        layout.rowWeights = new double[rows];
        layout.rowHeights = new int[rows];
        for(int i = 0; i < rows; i++) {
            layout.rowWeights[i] = weights;
            layout.rowHeights[i] = rowHeight;
        }
        pnl.setLayout(layout);
    }

    /**
     * row and col are zero-based grid cells, and row_num and col_num are the spans. Only these six
     * constraint fields are ever set, so weights, insets and padding stay at their
     * GridBagConstraints defaults for every component.
     */
    public void putGBL(Component comp, int row, int row_num, int col, int col_num, int anchor, int fill){
        gbc.gridx = col;
        gbc.gridy = row;
        gbc.gridwidth = col_num;
        gbc.gridheight = row_num;
        gbc.anchor = anchor;
        gbc.fill = fill;
        layout.setConstraints(comp, gbc);
        pnl.add(comp);
    }
    public void putGBL(Component comp, int row, int row_num, int col, int col_num){
        putGBL(comp, row, row_num, col, col_num, a_center, f_none);
    }

    public void add(Component comp, int row, int row_num, int col, int col_num, int anchor, int fill){
        putGBL(comp, row, row_num, col, col_num, anchor, fill);
    }
    public void add(Component comp, int row, int row_num, int col, int col_num){
        putGBL(comp, row, row_num, col, col_num, a_center, f_none);
    }

    public void setColWidth(int col) {
        colWidth = col;
    }
    public void setRowHeight(int row) {
        rowHeight = row;
    }

}
