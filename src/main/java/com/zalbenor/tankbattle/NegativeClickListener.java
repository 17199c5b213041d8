/*
 * Sends a click on the panel's Cancel button to DialogPanel.onCancelClick, which hides the panel
 * and notifies its listener.
 */
package com.zalbenor.tankbattle;

import android.view.View;

class NegativeClickListener implements View.OnClickListener {
    final DialogPanel panel;

    NegativeClickListener(DialogPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.onCancelClick(v);
    }
}
