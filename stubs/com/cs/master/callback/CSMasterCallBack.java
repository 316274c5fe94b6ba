package com.cs.master.callback;

import com.cs.master.entity.CSMasterErrorInfo;

/**
 * Stand-in for the CSMaster host SDK (not the real SDK): the result callback it hands to games.
 */
public interface CSMasterCallBack<T> {
    void onSuccess(T result);

    void onFailed(CSMasterErrorInfo errorInfo);
}
