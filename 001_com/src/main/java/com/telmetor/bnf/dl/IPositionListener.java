package com.telmetor.bnf.dl;

/**
 * A view whose entry animation is started by an IPositionManager.
 */
public interface IPositionListener {

	/** Plays the entry animation after animDelay ms. */
	void notifyAnim(int animDelay);

	/** Adds this view to the manager (manager.add(this)) and hides it until notifyAnim. */
	void registToManager(IPositionManager manager);

	void unreistFromManager(IPositionManager manager);

	/** The view's {x, y} on screen. */
	int[] getLocations();
}
