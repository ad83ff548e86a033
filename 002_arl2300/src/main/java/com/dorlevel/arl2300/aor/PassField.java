/*
 * Password entry field, eight columns wide, with no added behaviour.
 */
package com.dorlevel.arl2300.aor;

import javax.swing.JPasswordField;

class PassField extends JPasswordField {

  PassField() {
    super(8);
  }
}
