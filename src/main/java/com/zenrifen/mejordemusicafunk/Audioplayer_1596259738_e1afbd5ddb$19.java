/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the outer activity as the Context.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_e1afbd5ddb$19 implements java.lang.Runnable {
    Audioplayer_1596259738_e1afbd5ddb$19(final com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_e1afbd5ddb outer) {
        super();
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, com.zenrifen.mejordemusicafunk.R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_e1afbd5ddb outer;
}
