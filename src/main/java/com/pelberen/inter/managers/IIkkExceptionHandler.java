/*
 * Joins the component lifecycle with Thread.UncaughtExceptionHandler and adds no members.
 */
package com.pelberen.inter.managers;

import com.pelberen.inter.IIkkCommon;

public interface IIkkExceptionHandler extends IIkkCommon, Thread.UncaughtExceptionHandler {

}
