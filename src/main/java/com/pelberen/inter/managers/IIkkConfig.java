/*
 * Configuration lookups keyed by KeyCode, returning text, int, Boolean or string lists. setConfig
 * replaces the configuration from a map and loadAndSetConfig reloads it. The component lifecycle
 * is inherited from IIkkCommon.
 */
package com.pelberen.inter.managers;

import com.pelberen.constants.KeyCode;
import com.pelberen.inter.IIkkCommon;

import java.util.ArrayList;
import java.util.HashMap;

public interface IIkkConfig extends IIkkCommon {
    Boolean isSupportLua();
    Boolean isDebugMode();
    String getLang(KeyCode key);
    /**
     * Varargs overload passes extra values alongside the KeyCode lookup.
     */
    String getLang(KeyCode key, Object... objects);
    String getConfig(KeyCode key);
    String getConfigPath();

    int getConfig(KeyCode key, int dft);
    Boolean getConfig(KeyCode key, Boolean dft);
    ArrayList<String> getConfigArrayList(KeyCode key);
    void setConfig(HashMap<String, Object> _config);
    ArrayList<String> DebugLua();
    String DataBin();
    void loadAndSetConfig();

}
