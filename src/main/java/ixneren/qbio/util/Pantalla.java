/*
 * Helpers for views and the screen: snapshot a view as a bitmap, read the action bar height from
 * the theme, rotate a view and then swap its layout width and height, measure the window content
 * area, and hide the soft keyboard. Sizes come from the views' laid-out size, so they read 0
 * before layout.
 */
package ixneren.qbio.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

public class Pantalla {
    public static Bitmap capturarView(View v) {
        // The copy is taken while the cache is on, because turning it off afterwards discards the
        // cached bitmap.
        v.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return bitmap;
    }

    public static Integer getAlturaActionBar(Context contexto){
        TypedValue tv = new TypedValue();
        if (contexto.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            return TypedValue.complexToDimensionPixelSize(tv.data,contexto.getResources().getDisplayMetrics());
        }

        // Null when the theme has no actionBarSize attribute, so callers must check before
        // unboxing.
        return null;
    }

    public static void rotar(View v, float grados, int duracion) {

        // Throws ClassCastException unless the view's parent is a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();

        final int ancho = v.getWidth();
        final int alto = v.getHeight();
        RotateAnimation rotateAnimation;

        // Pivot is in the view's own pixels, so its centre is half the size whatever the margins.
        // E.g. width 100 gives pivotX 50.
        int pivotX = ancho / 2;
        int pivotY = alto / 2;
        rotateAnimation = new RotateAnimation(0, grados, pivotX, pivotY);

        rotateAnimation.setDuration(duracion);
        rotateAnimation.setRepeatCount(0);
        // Keeps the view drawn at its final angle after the animation ends.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // al terminar se intercambian ancho y alto
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                        alto, ancho);
                // Width and height were captured before the animation started, so a 100x40 view
                // ends with params 40 wide and 100 high, whatever angle was used.
                v.setLayoutParams(layoutParams2);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
        v.startAnimation(rotateAnimation);

    }

    public static Point getDimensionesPantalla(Activity contexto) {
        View content = contexto.getWindow().findViewById(
                Window.ID_ANDROID_CONTENT);
        Point p = new Point();
        p.y = content.getHeight();
        p.x = content.getWidth();
        return p;
    }

    public static void ocultarTeclado(Context contexto, View view) {
        // ocultar teclado
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) contexto.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
