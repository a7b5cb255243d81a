// Stand-in for com.facebook.accountkit.ui.UIManager (Facebook Account Kit, a sign-in service that no longer
// exists): the look of AccountKitActivity, carried in its configuration.
package com.facebook.accountkit.ui;

import java.io.Serializable;

public interface UIManager extends Serializable {
}
