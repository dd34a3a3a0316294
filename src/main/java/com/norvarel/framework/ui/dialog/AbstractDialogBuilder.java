/*
 * Collects texts and listeners through chained setters and applies them only in show. show first
 * calls the subclass's initViews, which inflates the layout and binds the view fields, so show
 * must be the last call. initViews has to bind titleView, messageView, both buttons, buttonGap and
 * both close buttons, as show uses each of them. The same Dialog, made in the constructor, is
 * filled, shown, returned and dismissed by every button.
 */
package com.norvarel.framework.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvarel.framework.ui.view.CircleImageView;
import com.norvarel.qukan.ui.imageloader.view.NetworkImageView;

/**
 * Builds a dialog from a layout that the subclass inflates and binds in initViews: icons, title,
 * message, a negative and a positive button (with a gap between them) and close buttons. A button
 * calls its listener, then dismisses; empty texts and a button without text are hidden.
 */
public abstract class AbstractDialogBuilder {

    /**
     * Read by the subclass in initViews to choose its layout; set it before show.
     */
    public enum OrientationMode {
        HORIZONTAL, VERTICAL
    }

    /**
     * Built with the theme in the constructor; the dialog that show returns and that every button
     * dismisses.
     */
    protected final Dialog dialog;
    protected final LayoutInflater inflater;
    protected OrientationMode orientationMode = OrientationMode.HORIZONTAL;

    /**
     * Left null until initViews binds them.
     */
    protected View contentView;
    protected CircleImageView circleIconView;
    protected NetworkImageView iconView;
    protected TextView titleView;
    protected TextView messageView;
    protected TextView negativeButton;
    protected TextView positiveButton;
    protected TextView buttonGap;
    protected ImageView closeTopButton;
    protected ImageView closeBottomButton;
    protected LinearLayout closeBottomLayout;

    /**
     * Null until their setter runs; a null or empty text hides its view in show.
     */
    private CharSequence title;
    private CharSequence message;
    private CharSequence negativeText;
    private CharSequence positiveText;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener positiveListener;

    public AbstractDialogBuilder(Context context, int themeResId) {
        dialog = new Dialog(context, themeResId);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Inflates contentView for orientationMode and binds the views.
     */
    protected abstract void initViews();

    public AbstractDialogBuilder setOrientationMode(OrientationMode orientationMode) {
        this.orientationMode = orientationMode;
        return this;
    }

    public AbstractDialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public AbstractDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    /**
     * The listener may be null; the button then only dismisses.
     */
    public AbstractDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public AbstractDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public Dialog show() {
        // Must run before the lines below, which use the views it binds.
        initViews();
        // A title of null or "" sets the view GONE; "Update" sets it VISIBLE.
        setText(titleView, title);
        setText(messageView, message);
        // Each button gets its own which code, so one listener can serve both buttons and tell
        // them apart.
        setButton(negativeButton, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
        setButton(positiveButton, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
        // The gap shows only when both buttons do: "Cancel" and "OK" give VISIBLE, "" and "OK"
        // give GONE.
        buttonGap.setVisibility(TextUtils.isEmpty(negativeText) || TextUtils.isEmpty(positiveText) ? View.GONE : View.VISIBLE);
        // The close buttons dismiss without calling either button listener.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        closeTopButton.setOnClickListener(close);
        closeBottomButton.setOnClickListener(close);
        // The bound layout goes into the dialog before it is shown.
        dialog.setContentView(contentView);
        dialog.show();
        return dialog;
    }

    private void setText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Also hides the button when its text is empty, as setText does for any view.
     */
    private void setButton(TextView button, CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
        setText(button, text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it sees the dialog still showing.
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
                dialog.dismiss();
            }
        });
    }
}
