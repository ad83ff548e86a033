/*
 * Slider built with 255 that keeps the AfgSqlPnl reference and adds no behavior of its own.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.LmSlider;

class LevelSql extends LmSlider
{
	AfgSqlPnl pnl;
	LevelSql(AfgSqlPnl lpnl)
	{
		super(255);
		pnl = lpnl;
	}
}
