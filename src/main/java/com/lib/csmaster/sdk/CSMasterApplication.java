/*
 * Application class that takes all its behaviour from IkkApp and adds nothing.
 */
package com.lib.csmaster.sdk;

import com.pelberen.IkkApp;

public class CSMasterApplication extends IkkApp
{

}
