/*
 * Declares a single argument-free callback; no row data is passed, so implementers decide what to
 * redraw.
 */
package com.norvilio.qllibcsj.model;

/**
 * Told by a row adapter when a row's check mark changed.
 */
public interface RefreshListener {
	void refresh();
}
