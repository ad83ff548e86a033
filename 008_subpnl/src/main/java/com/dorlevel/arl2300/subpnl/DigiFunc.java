/*
 * Callback that switches functions on or off on a digital-mode change.
 */
package com.dorlevel.arl2300.subpnl;

	/** デジタルモードの変換時のコールバック
	 */
public interface DigiFunc {
		public void digiFuncEnable(boolean stat);
	}
