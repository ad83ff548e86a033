/*
 * Slider that keeps a reference to its AfgSqlPnl and adds no behaviour.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.LSlider;

class HFSql extends LSlider {
  AfgSqlPnl pnl;

  HFSql (AfgSqlPnl pnl) {
    super();
    this.pnl = pnl;
  }    

}
