package com.telmetor.bnf.dl;

/**
 * Keeps the registered plug-in views and starts their entry animation as they come into sight.
 */
public interface IPositionManager {

	void add(IPositionListener listener);

	void remove(IPositionListener listener);

	/** The list scrolled; offset is added to the visible bottom. */
	void listener(int offset);
}
