/*
 * "Save password" check box whose checked and unchecked callbacks do nothing.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.LCheckBox;

class PassMemCheck extends LCheckBox {

  PassMemCheck() {
    super("Save password");
  }

  public void checked() {}
  public void unchecked() {}
}
