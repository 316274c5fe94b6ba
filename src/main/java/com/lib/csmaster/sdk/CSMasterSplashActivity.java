/*
 * Abstract activity that adds nothing to CSMasterActivity.
 */
package com.lib.csmaster.sdk;

import com.cs.master.api.CSMasterActivity;

public abstract class CSMasterSplashActivity extends CSMasterActivity
{

}
