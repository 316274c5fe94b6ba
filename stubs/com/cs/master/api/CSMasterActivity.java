package com.cs.master.api;

import android.app.Activity;

/**
 * Stand-in for the CSMaster host SDK (not the real SDK): the base of the host's activities.
 */
public abstract class CSMasterActivity extends Activity {
}
