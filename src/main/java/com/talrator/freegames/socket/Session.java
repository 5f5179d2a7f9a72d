/*
 * Empty type with no fields or methods, passed by the listener interfaces as their session value.
 */
package com.talrator.freegames.socket;

public class Session {
}
