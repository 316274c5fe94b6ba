/*
 * Device and system queries returned as Strings, screenshot capture into a Bitmap, full-screen
 * setup for a Window, and screen size as a width and height pair. Members come from the shared
 * lifecycle interface IIkkCommon.
 */
package com.pelberen.inter.managers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;

import com.pelberen.inter.IIkkCommon;

public interface IIkkDevice extends IIkkCommon {
    /**
     * Immutable pair fixed in the constructor with no range check, so zero or negative sizes pass
     * through unchanged.
     */
    public class Size {
        private int _width, _height;
        public Size(int w, int h) {
            _width = w;
            _height = h;
        }

        public int getWidth() {
            return _width;
        }

        public int getHeight() {
            return _height;
        }
    }
    String getVersion();
    String getBRAND();
    String getMODEL();
    String getDeviceName();
    String getMANUFACTURER();
    String getAndroidID();
    String getDeviceUUID();
    String getServerName();
    String getLocalIpAddress();
    String getMaxCpuFreq();
    String getCurCpuFreq();
    String getMinCpuFreq();
    /**
     * Converts a packed int into a dotted IP string; the byte order is left to the implementation.
     */
    String intToIp(int i);



    String getCpuName();
    String getAvailMemory();
    String getTotalMemory();

    String getIMSI();
    String getIMEI();
    String getMACAddress();
    String getPhoneNumber();
    /**
     * Three overloads capture an activity, a single view or an array of views.
     */
    Bitmap screenShot(Activity activity);
    Bitmap screenShot(View view);
    Bitmap screenShot(View[] vViews);
    void setFullScreen(Window win);
    Size getScreenSize();
}
