/*
 * Builds the default rating dialog layout in code, once, from the constructor. An outer vertical
 * LinearLayout holds a 300-pixel-tall image on a yellow background above a padded inner column.
 * The column contains the title, the message, a centred whole-step rating bar and a full-width
 * Submit button. The getters hand out these same widget instances, so RatingDialog can attach
 * listeners and change text, colour and size after construction.
 */
package com.galderex.hide.rating.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class DialoView {
    Context context;
    private LinearLayout parentLayout;
    private ImageView imageView;
    private Button button;
    private TextView title,message;
    private RatingBar ratingBar;
    /**
     * Hex strings parsed with Color.parseColor; RatingDialog.setButtonColor can later replace the
     * button colour.
     */
    String BUTTON_COLOR ="#d91c5b",TEXT_COLOR="#1d1d1d";

    public DialoView(Context context) {

        this.context=context;
        create();
    }

    private void create() {
        parentLayout=new LinearLayout(context);
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        setSize(parentLayout,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView=new ImageView(context);
        // LayoutParams sizes are in pixels, so the image height is 300 px whatever the screen
        // density; the padding values are pixels too.
        setSize(imageView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        imageView.setBackgroundColor(Color.parseColor("#ffff00"));
        imageView.setPadding(20,20,20,20);
        parentLayout.addView(imageView);
        LinearLayout linearLayout=new LinearLayout(context);
        linearLayout.setPadding(30,30,30,30);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        setSize(linearLayout,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Added before its children are created; the children are added to linearLayout
        // afterwards, so the final tree is the same.
        parentLayout.addView(linearLayout);

        title=new TextView(context);
        setSize(title,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
         title.setPadding(20,20,20,20);
        title.setTextSize(20);
        title.setTextColor(Color.parseColor(TEXT_COLOR));

        linearLayout.addView(title);
        message=new TextView(context);
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setSize(message,layoutParams);
        // The margins go on the params object after it is attached; the view keeps that same
        // object, so they apply at the next layout.
        layoutParams.setMargins(20,0,20,0);

        message.setTextSize(14);
        message.setTextColor(Color.parseColor(TEXT_COLOR));
        linearLayout.addView(message);

        ratingBar=new RatingBar(context);
        // A maximum of 5 with step 1 keeps ratings whole from 0 to 5, matching the five-image
        // mapping in RatingDialog.setImageView.
        ratingBar.setMax(5);
        ratingBar.setStepSize(1);
        LinearLayout.LayoutParams ratingBarParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ratingBarParams.setMargins(0,20,0,0);
        // Centres the bar horizontally within the vertical column.
        ratingBarParams.gravity=Gravity.CENTER;

        setSize(ratingBar,ratingBarParams);
        linearLayout.addView(ratingBar);

         button=new Button(context);
        // MATCH_PARENT width stretches the button across the column, less the 20 px margins on
        // each side.
        LinearLayout.LayoutParams buttonParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(20,20,20,20);
        setSize(button,buttonParams);
        button.setBackgroundColor(Color.parseColor(BUTTON_COLOR));
        button.setTextColor(Color.parseColor("#FFFFFF"));
        button.setTextSize(16);
        button.setText("Submit");
        linearLayout.addView(button);

    }

    /**
     * Returns the outer layout that RatingDialog sets as the dialog's content view.
     */
    public LinearLayout getView(){
        return parentLayout;
    }

  private void setSize(View view, LinearLayout.LayoutParams params){
        view.setLayoutParams(params);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getMessage() {
        return message;
    }

    public RatingBar getRatingBar() {
        return ratingBar;
    }

    public Button getButton() {
        return button;
    }
}
