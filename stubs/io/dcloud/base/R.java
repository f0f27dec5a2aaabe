// Stand-in for the R class of uni-app's base library (io.dcloud.base.R): the one id the app's code
// reads from it, valued from the app's own R so that it finds the view in the app's layouts.
package io.dcloud.base;

public final class R {
    public static final class id {
        public static final int delete = com.drarorel.dossier.R.id.delete;
    }
}
