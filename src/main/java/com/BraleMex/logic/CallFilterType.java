/*
 * Names five filter modes; the enum has no data or behaviour beyond its constants.
 */
package com.BraleMex.logic;

public enum CallFilterType {
    ALL,
    INC,
    OUT,
    FAV,
    DICT
}
