// Stand-in for material-dialogs 0.9's Theme (the served 0.9.6.0 is built on android.support). Working.
package com.afollestad.materialdialogs;

public enum Theme {
    LIGHT, DARK
}
