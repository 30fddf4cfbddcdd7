/*
 * Removes dialog 3 and shows the unable_to_get_track_info string in a long toast, since 1 equals
 * Toast.LENGTH_LONG.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_4548468da1$19 implements Runnable {

    final Audioplayer_1596259738_4548468da1 owner;

    Audioplayer_1596259738_4548468da1$19(Audioplayer_1596259738_4548468da1 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);

        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }
}
