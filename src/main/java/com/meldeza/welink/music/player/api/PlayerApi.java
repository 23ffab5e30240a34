/*
 * Empty interface; PlayerController implements it without adding any declared methods.
 */
package com.meldeza.welink.music.player.api;

public interface PlayerApi {
}
