/*
 * Builds and shows a one-button alert. The nested Builder stores each option from its chained
 * setters, and build() applies them all to a fresh AppCompatDialog inflated from
 * fancy_alert_dialog, shows it and returns it. Pressing the button dismisses the dialog first and
 * then calls the listener, if one was given. Options that are never set keep Java defaults: a
 * colour of 0, which is fully transparent, and a null title, message or button text.
 */
package com.braravan.app.aptet.components.FancyAlert;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.braravan.app.aptet.R;

/**
 * A dialog with a coloured header holding an icon, a title, a message and one positive button.
 */
public class FancyAlertDialog {

    public static class Builder {
        private final Activity activity;
        private String title;
        private String message;
        private String positiveBtnText;
        private int backgroundColor;
        private int positiveBtnBackground;
        private int icon;
        /**
         * Only Icon.Visible shows the icon; a null value, which is what this holds until setIcon
         * is called, hides it.
         */
        private Icon iconVisibility;
        /**
         * A null animation, the value until setAnimation is called, leaves the window's default
         * animation in place.
         */
        private Animation animation;
        /**
         * Defaults to false, so unless isCancellable(true) is called, the back key and touches
         * outside do not close the dialog.
         */
        private boolean cancellable;
        private FancyAlertDialogListener positiveListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveBtnBackground(int positiveBtnBackground) {
            this.positiveBtnBackground = positiveBtnBackground;
            return this;
        }

        public Builder setPositiveBtnText(String positiveBtnText) {
            this.positiveBtnText = positiveBtnText;
            return this;
        }

        public Builder setAnimation(Animation animation) {
            this.animation = animation;
            return this;
        }

        public Builder isCancellable(boolean cancellable) {
            this.cancellable = cancellable;
            return this;
        }

        public Builder setIcon(int icon, Icon iconVisibility) {
            this.icon = icon;
            this.iconVisibility = iconVisibility;
            return this;
        }

        public Builder OnPositiveClicked(FancyAlertDialogListener positiveListener) {
            this.positiveListener = positiveListener;
            return this;
        }

        /**
         * Builds the dialog and shows it.
         */
        public Dialog build() {
            // A new dialog is created on every call, so calling build twice shows two separate
            // dialogs.
            final AppCompatDialog dialog = new AppCompatDialog(activity);
            // The title bar is removed before setContentView, because Android requires window
            // features to be requested before content is added.
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.fancy_alert_dialog);
            dialog.setCancelable(cancellable);
            if (animation == Animation.POP) {
                // POP maps to the platform's standard dialog window animation.
                dialog.getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
            }
            dialog.findViewById(R.id.fancyHeader).setBackgroundColor(backgroundColor);
            ImageView iconView = dialog.findViewById(R.id.fancyIcon);
            iconView.setImageResource(icon);
            // Any value other than Icon.Visible, including null, hides the icon.
            iconView.setVisibility(iconVisibility == Icon.Visible ? View.VISIBLE : View.GONE);
            ((TextView) dialog.findViewById(R.id.fancyTitle)).setText(title);
            ((TextView) dialog.findViewById(R.id.fancyMessage)).setText(message);
            Button positive = dialog.findViewById(R.id.fancyPositive);
            positive.setText(positiveBtnText);
            positive.setBackgroundColor(positiveBtnBackground);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, so a listener that
                    // finishes the activity, as SubScriptionActivity's does on success, does not
                    // leave this dialog showing.
                    dialog.dismiss();
                    if (positiveListener != null) {
                        positiveListener.OnClick();
                    }
                }
            });
            dialog.show();
            // The dialog is returned already showing; callers may ignore the return value or keep
            // it to dismiss the dialog themselves.
            return dialog;
        }
    }
}
