/*
 * JList over a model supplied by the caller, allowing only one entry to be selected at once.
 */
package com.dorlevel.arl2300.subpnl;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

// SDカードのFileリスト
public class SDFileList extends JList
{

    SDFileList(ListModel lst)
    {
        super(lst);
	    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }
}
