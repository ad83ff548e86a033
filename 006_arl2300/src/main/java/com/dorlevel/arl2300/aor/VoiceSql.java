/*
 * A slider built by passing 255 to LmSlider, holding its AfgSqlPnl.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.LmSlider;

class VoiceSql extends LmSlider {
    AfgSqlPnl pnl;
    VoiceSql (AfgSqlPnl lpnl) {
        super(255);
        pnl = lpnl;
    }

}
