package app.support;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides views by their own height over 500 ms. isUp flips on slideDown, showFromTop and slideUp,
 * isDown on slideDown and showFromBottom, so they track direction only if calls alternate.
 */
public class SlideAnimator {
    protected Context context;
    public boolean isUp;
    public boolean isDown;

    public SlideAnimator(Context context) {
        this.context= context.getApplicationContext();        }


    public void slideDown(View view){

        // Shows the view (slideUp leaves it GONE and disabled) and slides it in from one full
        // height above its place. fillAfter keeps it at the end position once the animation stops.
        view.setVisibility(View.VISIBLE);
        view.setClickable(true);
        view.setEnabled(true);
        Animation animate = new TranslateAnimation(0,0, -1 * view.getHeight(), 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        isDown = !isDown;
        isUp = !isUp;


    }


    public void showFromBottom(View view){
        view.setVisibility(View.VISIBLE);
         Animation animate = new TranslateAnimation(0,0, view.getHeight(),0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        isDown = !isDown;


    }
    public void showFromTop(View view){
        Log.d("SLIDE", "-------------");
        Log.d("SLIDE", "SHOW VIEW :" + view.getHeight());
        // Starts one full height above its place and ends at 0, e.g. from -200 px for a 200 px
        // view.
        Animation animate = new TranslateAnimation(0,0, -1 * view.getHeight(),0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        isUp = !isUp;


    }

    public void slideUp(View view){

        Log.d("SLIDE", "-------------");
        Log.d("SLIDE", "VIEW SLIDE UP - START isUpTop       = " + isUp);

        Animation animate = new TranslateAnimation(0,0, 0, -1 * view.getHeight());
        animate.setDuration(500);
        // No fillAfter: a GONE view that keeps its animation is still drawn.
        view.startAnimation(animate);
         // The view is set to GONE and stops taking input as soon as the animation starts, not
         // when it ends.
         view.setVisibility(View.GONE);
        view.setClickable(false);
        view.setEnabled(false);
         isUp = !isUp;
        Log.d("SLIDE", "VIEW SLIDE UP END isUp            = " + isUp);
        Log.d("SLIDE", "VIEW SLIDE UP ViewTop.isClickable = " + view.isClickable());
        Log.d("SLIDE", "VIEW SLIDE UP ViewTop.height      = " + view.getHeight());
        Log.d("SLIDE", "VIEW SLIDE UP ViewTop.isEnabled   = " + view.isEnabled());

    }




}
