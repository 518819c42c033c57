/*
 * A checked exception type that carries no message or fields of its own.
 */
package com.BraleMex.logic;

public class CRException extends Exception { }
