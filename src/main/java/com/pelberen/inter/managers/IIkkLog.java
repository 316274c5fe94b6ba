/*
 * Logging component with five single-message methods and an HTML export.
 */
package com.pelberen.inter.managers;

import com.pelberen.inter.IIkkCommon;

public interface IIkkLog extends IIkkCommon {
    void exportToHtml();
    void d(String message);
    void e(String message);
    void i(String message);
    void s(String message);
    void w(String message);
}
