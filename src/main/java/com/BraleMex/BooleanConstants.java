/*
 * Holds a boxed true flag and a default flag equal to it.
 */
package com.BraleMex;

public final class BooleanConstants {
  public static final Boolean TRUE_FLAG = true;
  public static final Boolean DEFAULT_FLAG = TRUE_FLAG;
}
