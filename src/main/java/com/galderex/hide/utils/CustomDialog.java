package com.galderex.hide.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galderex.hide.R;

/**
 * The app's dialog: an icon, a title, a message and two buttons from R.layout.custom_dialog.
 * Callers use the setters both before and after create(), so each setter updates the view the
 * dialog shows. Parts that are never set stay hidden. A button calls its listener with the
 * created dialog; dismissing is left to the caller. The dialog stays cancelable.
 */
public class CustomDialog {

    private final Context context;
    private final View view;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView positiveBtn;
    private final TextView negativeBtn;
    private AlertDialog alertDialog;

    public CustomDialog(Context context) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
        iconView = view.findViewById(R.id.imageView);
        titleView = view.findViewById(R.id.title);
        messageView = view.findViewById(R.id.txt_msg);
        positiveBtn = view.findViewById(R.id.txt_yes);
        negativeBtn = view.findViewById(R.id.txt_cancel);
    }

    public AlertDialog create() {
        alertDialog = new AlertDialog.Builder(context)
                .setView(view)
                .setCancelable(true)
                .create();
        return alertDialog;
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    public void setDialogIcon(int drawableRes) {
        iconView.setImageResource(drawableRes);
        iconView.setVisibility(View.VISIBLE);
    }

    public void setIconTint(int color) {
        iconView.setColorFilter(color);
    }

    public void setPositiveBtn(String text, final DialogInterface.OnClickListener listener) {
        positiveBtn.setText(text);
        positiveBtn.setVisibility(View.VISIBLE);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(alertDialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    public void setNegativeBtn(String text, final DialogInterface.OnClickListener listener) {
        negativeBtn.setText(text);
        negativeBtn.setVisibility(View.VISIBLE);
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(alertDialog, DialogInterface.BUTTON_NEGATIVE);
            }
        });
    }
}
