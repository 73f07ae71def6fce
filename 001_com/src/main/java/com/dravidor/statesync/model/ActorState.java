/*
 * Actor praise state; reuses the base fields and toggle logic unchanged.
 */
package com.dravidor.statesync.model;

public class ActorState extends BaseSyncState {

	public ActorState(String id, boolean favored, int pos, int favorNum) {
		super(id, favored, pos, favorNum);
	}

}
