/*
 * Handles callback URLs from the page with scheme "js" and authority "close" by closing the
 * activity, passing back the integer type query parameter as its result. Any other URL goes to the
 * handling in IkkWebActivity.
 */
package com.pelberen.local;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelberen.view.IkkWebActivity;

import java.net.URI;

public class IkkLocalWebActivity extends IkkWebActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Boolean onJSCallback(String url) {
        URI uri = URI.create(url);
        if (uri.getScheme().equals("js")) {
            Uri u = Uri.parse(url);
            if (u.getAuthority().equals("close")) {
                String closeType = u.getQueryParameter("type");
                int ct = utils.valid.tryParseInt(closeType, 0);
                Intent it = new Intent();
                it.putExtra("closetype", ct);
                setResult(ct,it);
                finish();
                // This path returns false, whereas other URLs return whatever the base class
                // returns.
                return false;
            }
        }
        return super.onJSCallback(url);
    }
}
