/*
 * Sends a click on the panel's OK button to DialogPanel.onConfirmClick, which hides the panel and
 * notifies its listener.
 */
package com.zalbenor.tankbattle;

import android.view.View;

class PositiveClickListener implements View.OnClickListener {
    final DialogPanel panel;

    PositiveClickListener(DialogPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.onConfirmClick(v);
    }
}
