/*
 * Drives a confirm/cancel panel that already sits in an activity's layout. The constructor looks
 * up the panel's views and drawables by id and wires OK and Cancel to listeners that call
 * onConfirmClick and onCancelClick. Those two methods hide the panel first and then notify the
 * DialogListener, if one is set. setButtons stores the Cancel state and the action icon, then
 * redraws the buttons and stars together. A setStarCount call therefore shows only after the next
 * setButtons. show and hide just switch the panel's visibility.
 */
package com.zalbenor.tankbattle;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class DialogPanel {

    private View panelView = null;
    private Button okButton;
    private Button cancelButton;
    private TextView messageView = null;
    private Drawable icon;
    private boolean confirmVisible = false, confirmEnabled = true;
    private String message;
    private int starCount = 0;
    private ImageView iconView = null, actionIconView;
    private Drawable defaultIcon, alternateIcon, starOnIcon, starOffIcon;
    private ImageView[] starViews;
    private Context context = null;

    public DialogPanel(Activity main) {
        context = main;
        panelView = main.findViewById(R.id.dialog_panel);
        actionIconView = main.findViewById(R.id.dialog_action_icon);
        messageView = main.findViewById(R.id.dialog_message);
        defaultIcon = getContext().getResources().getDrawable(R.drawable.emo_im_wtf);
        alternateIcon = getContext().getResources().getDrawable(R.drawable.rttexts_bg);
        iconView = main.findViewById(R.id.dialog_icon);
        starViews = new ImageView[3];
        starViews[0] = main.findViewById(R.id.dialog_star1);
        starViews[1] = main.findViewById(R.id.dialog_star2);
        starViews[2] = main.findViewById(R.id.dialog_star3);
        starOnIcon = getContext().getResources().getDrawable(R.drawable.star_on);
        starOffIcon = getContext().getResources().getDrawable(R.drawable.star_off);
        if (message != null) {
            messageView.setText(message);
        }

        okButton = main.findViewById(R.id.button_ok);
        okButton.setOnClickListener(new PositiveClickListener(this));
        cancelButton = main.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new NegativeClickListener(this));

        // Draws the first state. Cancel is hidden because confirmVisible starts false, the action
        // icon is alternateIcon because icon is null, and all three stars are off because
        // starCount is 0.
        refreshButtons();
    }

    /**
     * There are three cases. Visible and enabled shows Cancel with the given icon or defaultIcon.
     * Not visible hides Cancel and falls back to alternateIcon. Visible but disabled hides Cancel
     * and falls back to defaultIcon.
     */
    private void refreshButtons() {
        // The whole button block is skipped if either view was not found in the layout, but the
        // star loop below still runs.
        if (cancelButton != null && actionIconView != null) {
            if (confirmVisible && confirmEnabled) {
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setEnabled(true);
                if (icon != null) {
                    actionIconView.setImageDrawable(icon);
                } else {
                    actionIconView.setImageDrawable(defaultIcon);
                }
            } else if (!confirmVisible) {
                cancelButton.setVisibility(View.GONE);
                cancelButton.setEnabled(false);
                if (icon != null) {
                    actionIconView.setImageDrawable(icon);
                } else {
                    actionIconView.setImageDrawable(alternateIcon);
                }
            } else {
                cancelButton.setVisibility(View.GONE); // GONE
                cancelButton.setEnabled(false);
                if (icon != null) {
                    actionIconView.setImageDrawable(icon);
                } else {
                    actionIconView.setImageDrawable(defaultIcon);
                }
            }
        }

        // Stars before starCount are lit. A value of 2 lights the first two; 0 or less lights
        // none; 3 or more lights all.
        for (int i = 0; i < starViews.length; ++i) {
            if (i < starCount) {
                starViews[i].setImageDrawable(starOnIcon);
            } else {
                starViews[i].setImageDrawable(starOffIcon);
            }
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Only stores the count; the star images change on the next refreshButtons, which setButtons
     * triggers.
     */
    public void setStarCount(int count) {
        this.starCount = count;
    }

    /**
     * Sets the image of the separate dialog_icon view directly and leaves the icon field used for
     * the action icon unchanged.
     */
    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    /**
     * Hiding comes before the callback, so a listener that calls show again leaves the panel
     * visible.
     */
    public void onConfirmClick(View v) {
        hide();
        if (listener != null) {
            listener.onConfirm();
        }
    }

    private DialogListener listener;

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the text in the field as well as in the view; the view update is skipped if
     * findViewById found no message view.
     */
    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    /**
     * confirmVisible sets whether Cancel may show, and confirmEnabled must also be true for it to
     * appear. A null icon selects the state's fallback image.
     */
    public void setButtons(boolean confirmVisible, boolean confirmEnabled, Drawable icon) {
        this.confirmVisible = confirmVisible;
        this.confirmEnabled = confirmEnabled;
        this.icon = icon;
        refreshButtons();
    }

    public void hide() {
        panelView.setVisibility(View.GONE);
    }

    public void onCancelClick(View v) {
        hide();
        if (listener != null) {
            listener.onCancel();
        }
    }

    public void show() {
        panelView.setVisibility(View.VISIBLE);
    }

    public interface DialogListener {
        void onConfirm();

        void onCancel();
    }
}
