/*
 * Input checks for null or empty text and integer parsing with a fallback. Also validates user
 * name, password, phone code and number, each with a toastShow flag.
 */
package com.pelberen.inter.managers;

import com.pelberen.inter.IIkkCommon;

public interface IIkkValid extends IIkkCommon {
    Boolean isNullOrEmpty(String s);

    int tryParseInt(String s, int defaultValue);

    Boolean validUserName(String userName, Boolean toastShow);

    Boolean validPassword(String password, Boolean toastShow);

    Boolean validPhoneValidCode(String number, Boolean toastShow);

    Boolean validPhoneNumber(String number, Boolean toastShow);
}
