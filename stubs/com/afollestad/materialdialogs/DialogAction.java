// Stand-in for material-dialogs 0.9's DialogAction (the served 0.9.6.0 is built on android.support). Working.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
