/*
 * Six toolbar anchor positions: top, middle or bottom, each left or right.
 */
package com.pelberen.constants;

public enum ToolBarPos {
	ToolBarTopLeft,
	ToolBarTopRight,
	ToolBarMidLeft,
	ToolBarMidRight,
	ToolBarBottomLeft,
	ToolBarBottomRight
}
