/*
 * Declares one accessor through which a Player is obtained.
 */
package com.BraleMex.contract;

public interface PlayerProvider {
	Player getPlayer();
}
