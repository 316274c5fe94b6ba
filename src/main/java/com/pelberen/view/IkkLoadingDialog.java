/*
 * A non-cancelable dialog that shows one large TitanicTextView reading "Paying..." in a custom
 * typeface. show() starts a Titanic animation on that text; hide() and dismiss() cancel it before
 * closing. The setters pass straight through to the text view.
 */
package com.pelberen.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.pelberen.Ikk;
import com.pelberen.third.Titanic;
import com.pelberen.third.TitanicTextView;
import com.pelberen.third.Typefaces;
import com.pelberen.utils.IkkUtils;

public class IkkLoadingDialog extends Dialog {

    IkkUtils utils = Ikk.getInstance().utils;
    TitanicTextView tv;
    Titanic tit;

    public IkkLoadingDialog(Context context) {
        // The style is fetched through Ikk.getInstance() because the utils field is assigned only
        // after super() returns.
        super(context, Ikk.getInstance().utils.assets.getStyleId("dialog"));

        tv = new TitanicTextView(context);
        // set some properties
        setTextSize(70);
        // The alpha byte 0xff makes the color fully opaque.
        setTextColor(0xff48ccff);
        setGravity(Gravity.CENTER);

        // this is how you set a custom typeface
        setTypeface(Typefaces.get(context, "Satisfy-Regular.ttf"));
        setText("Paying...");

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL ;
        params.leftMargin = 10 ;
        params.rightMargin = 10 ;
        setContentView(tv, params);
        
        // Back and touches outside do not close it, so only code can dismiss it.
        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
        start();
    }
    
    @Override
    public void hide() {
        stop();
        super.hide();
    }
    @Override
    public void dismiss() {
        stop();
        super.dismiss();
    }

    public void start() {
        // stop() clears tit, so each start after a stop runs a fresh Titanic; repeated starts
        // without a stop reuse the same one.
        if (tit == null) {
            tit = new Titanic();
        }
        tit.start(tv);
    }
    
    public void stop() {
        if (tit != null) {
            tit.cancel();
            // Clearing the reference lets the next start() build a new instance instead of
            // restarting a cancelled one.
            tit = null;
        }
    }

    public void setText(String string) {
        tv.setText(string);
    }
    
    public void setTypeface(Typeface typeface) {
        tv.setTypeface(typeface);
    }
    
    public void setGravity(int gravity) {
        tv.setGravity(gravity);
    }
    
    public void setTextColor(int color) {
        tv.setTextColor(color);
    }
    
    public void setTextSize(float size) {
        tv.setTextSize(size);
    }

}
