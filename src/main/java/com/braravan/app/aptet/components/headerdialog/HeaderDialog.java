/*
 * Wraps an AlertDialog.Builder around a view inflated from header_dialog. The constructor looks up
 * the header, icon, title and message views once. Each chained setter then changes one of those
 * views, or the builder, at once, and show() attaches the view and displays the dialog. Because
 * the setters act on live views rather than stored values, they can be called in any order before
 * show().
 */
package com.braravan.app.aptet.components.headerdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braravan.app.aptet.R;

/**
 * An alert dialog whose message sits under a coloured header with an icon and a title.
 */
public class HeaderDialog {
    private final AlertDialog.Builder builder;
    private final View content;
    private final View header;
    private final ImageView icon;
    private final TextView title;
    private final TextView message;

    public HeaderDialog(Context context) {
        builder = new AlertDialog.Builder(context);
        // Inflated without a parent because the view gets one only when show() passes it to
        // setView.
        content = LayoutInflater.from(context).inflate(R.layout.header_dialog, null);
        header = content.findViewById(R.id.headerLayout);
        icon = content.findViewById(R.id.headerIcon);
        title = content.findViewById(R.id.headerTitle);
        message = content.findViewById(R.id.headerMessage);
    }

    public HeaderDialog setColor(int color) {
        header.setBackgroundColor(color);
        return this;
    }

    public HeaderDialog setElevation(boolean elevation) {
        // Elevation is set in pixels, so 4dp is scaled by the screen density: at a density of 2.0
        // the header gets 8 pixels. False sets it to 0.
        ViewCompat.setElevation(header, elevation ? 4 * header.getResources().getDisplayMetrics().density : 0);
        return this;
    }

    public HeaderDialog setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
        return this;
    }

    public HeaderDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public HeaderDialog setMessage(String text) {
        message.setText(text);
        return this;
    }

    public HeaderDialog justifyContent(boolean justify) {
        // Text justification exists only from API 26; on older devices the call is skipped and the
        // message keeps its normal alignment.
        if (Build.VERSION.SDK_INT >= 26) {
            message.setJustificationMode(justify ? Layout.JUSTIFICATION_MODE_INTER_WORD : Layout.JUSTIFICATION_MODE_NONE);
        }
        return this;
    }

    public HeaderDialog setTitleColor(int color) {
        title.setTextColor(color);
        return this;
    }

    public HeaderDialog setIconColor(int color) {
        // The colour filter tints every non-transparent pixel of the icon drawable with the given
        // colour.
        icon.setColorFilter(color);
        return this;
    }

    public HeaderDialog setTitleGravity(int gravity) {
        title.setGravity(gravity);
        return this;
    }

    public HeaderDialog setMessageGravity(int gravity) {
        message.setGravity(gravity);
        return this;
    }

    public HeaderDialog setTitleMultiline(boolean multiline) {
        // The flag is inverted for setSingleLine, so multiline true turns single-line mode off.
        title.setSingleLine(!multiline);
        return this;
    }

    public HeaderDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    public HeaderDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public HeaderDialog setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public AlertDialog show() {
        // The content view is attached only here, and a view can have only one parent, so show()
        // is meant to be called once per HeaderDialog.
        return builder.setView(content).show();
    }
}
