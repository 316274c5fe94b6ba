/*
 * Toasts, dialogs, short tips and loading indicators shown to the user. showShort accepts a
 * KeyCode or raw text, optionally with appended content. showLoading and hideLoading each take a
 * message, and getLoadingList returns a Set of Strings.
 */
package com.pelberen.inter.managers;

import android.content.Context;
import android.content.DialogInterface;

import com.pelberen.constants.KeyCode;
import com.pelberen.inter.IIkkCommon;

import java.util.Set;

public interface IIkkTips extends IIkkCommon {
    void showShort(KeyCode keyCode);
    void showShort(CharSequence message);
    void showShort(KeyCode keyCode, Object appendTxt);

    void showLoadingDialog(String txt);
    /**
     * Button labels and their listeners arrive as two separate arrays.
     */
    void showDialog(String title, String msg, String[] btnTxt, DialogInterface.OnClickListener[] btnCallback);
    void showDialog(Context context, String title, String msg, String[] btnTxt, DialogInterface.OnClickListener[] btnCallback);
    void showKKTip(String msg);
    void showKKTip(String msg, int duration);
    void showLoading(String msg);
    void hideLoading(String msg);
    void hideLoadingDialog();
    Set<String> getLoadingList();
}
