/*
 * Builds a star-rating dialog and shows it in an AlertDialog. The content comes from either an
 * inflated layout or a DialoView built in code, and both are wired to the same fields, so the
 * setters behave alike. On show, a Timer fills the stars from 1 to 5 until the user touches the
 * bar. Each rating change swaps the picture from the images array and is forwarded to the Rating
 * callback. Submit sends the last whole-star rating and dismisses the dialog. The context must be
 * an Activity, because each animation step is posted through runOnUiThread.
 */
package com.galderex.hide.rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galderex.hide.R;
import com.galderex.hide.rating.interfaces.Rating;
import com.galderex.hide.rating.view.DialoView;

import java.util.Timer;
import java.util.TimerTask;

public class RatingDialog implements RatingBar.OnRatingBarChangeListener,View.OnClickListener {
    /**
     * Exposed so callers can pass these values to setImageViewSize.
     */
    public static int MATCH_PARENT=ViewGroup.LayoutParams.MATCH_PARENT,WRAP_CONTENT=ViewGroup.LayoutParams.WRAP_CONTENT;
    Context context;
    private boolean custom;
    private Rating ratingCallback;
    /**
     * Last whole-star rating seen by onRatingChanged, whether set by the user or by the animation;
     * onClick submits it.
     */
    private int rate;
    private ImageView imageView;
    View view;
    private RatingBar ratingBar;
    private AlertDialog alertDialog;
    private TextView title;
    private TextView msg;
    private Button submit;
    private DialoView dialoView;
    private int[] images;
    /**
     * Set by the first user touch. It is read on the Timer thread and on the UI thread to stop the
     * animation.
     */
    private boolean isUserAskedToStop;
    /**
     * Next star count the animation will set, from 1 up to 5.
     */
    private int count;

    /**
     * When custom is true, the views are looked up by id in R.layout.rating_view; otherwise they
     * come from DialoView getters.
     */
    public RatingDialog(Context context, boolean custom) {
        this.context=context;
        this.custom=custom;
        if (custom){
            view = LayoutInflater.from(context).inflate(R.layout.rating_view, null,false);
            findViews(view);
        }else {
            dialoView=new DialoView(context);
            view =dialoView.getView();
            findViews();
        }
    }

    public void show(){

        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            // A view can have only one parent, so a second show() on the same instance must first
            // detach the view from the earlier dialog.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            alert.setView(view);
            alertDialog=alert.create();
            alertDialog.show();

            // Started only after the dialog is shown, so the first step at 600 ms lands on a
            // visible bar.
            showAnimation();
        }catch (Exception e){

        }

    }

    private void findViews(View view) {
        imageView =view.findViewById(R.id.imageView);
        title =view.findViewById(R.id.title);
        msg =view.findViewById(R.id.message);
        submit =view.findViewById(R.id.submit);
        submit.setOnClickListener(this);
        ratingBar =view.findViewById(R.id.rating);
        ratingBar.setOnRatingBarChangeListener(this);
    }
    private void findViews(){
        imageView =dialoView.getImageView();
        title =dialoView.getTitle();
        msg =dialoView.getMessage();
        submit =dialoView.getButton();
        submit.setOnClickListener(this);
        ratingBar =dialoView.getRatingBar();
        ratingBar.setOnRatingBarChangeListener(this);
    }

    public void setImages(int[] images){
        this.images=images;

    }
    public void setTitle(String titleText){
        title.setText(titleText);
    }

    public void setMessage(String message){
        msg.setText(message);
    }
    public void setButtonColor(int color){
        submit.setBackgroundColor(color);
    }
    public void setImageViewSize(int width,int height){
        imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));

    }
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        Log.e("yooyoo",ratingBar.getRating()+"");
        // Animation steps call setRating, which also reaches this listener with fromUser false, so
        // the callback and the image follow the animation too.
        if (fromUser){
            isUserAskedToStop=true;
        }
        Log.e("yoo",rating+"");
        // Truncates the value, for example 3.5 becomes 3; the DialoView bar uses step size 1, so
        // its values are already whole.
        int ratingint=(int)rating;
        if (ratingCallback!=null) {
            ratingCallback.onRatingChanged(rating);
        }
        setImageView(ratingint);

        rate=ratingint;
    }

    @Override
    public void onClick(View view) {
        // If the user never touched the bar, rate holds the animation's last value, which is 5
        // once it finishes.
        if (ratingCallback!=null) {
            ratingCallback.onSubmit(rate);
        }

        if (alertDialog!=null){
            alertDialog.dismiss();
        }

    }
    /**
     * Ratings 1 to 5 map to images[0] to images[4], and 0 also uses images[0]. setImages must
     * therefore supply at least five entries before any rating change.
     */
    private void setImageView(int rate){
       Log.e("Hello",""+rate);
       if (rate!=0)
        imageView.setImageResource(images[rate-1]);
        if (rate==0)
            imageView.setImageResource(images[0]);
    }

    /**
     * Steps at 600, 900, 1200, 1500 and 1800 ms set 1 to 5 stars. After the fifth step count is 6,
     * so the bar is pinned at 5 and the timer is cancelled.
     */
    private void showAnimation() {
        count=1;

        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            public void run() {
                // Cancelling here stops future ticks once the user has touched the bar; the
                // current tick still posts its step.
                if (isUserAskedToStop) {
                    t.cancel();
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A touch made after this step was posted keeps the user's rating.
                        if (isUserAskedToStop) {
                            return;
                        }
                            ratingBar.setRating(count);
                            count += 1;

                        if (count == 6) {
                            ratingBar.setRating(5);
                            t.cancel();
                        }
                    }
                });

            }
        }, 600, 300);

    }

    /**
     * Replaces any earlier callback; with none set, rating changes and submit only update the
     * dialog.
     */
    public void onRating(Rating ratingCallback) {
        this.ratingCallback=ratingCallback;
    }
}
