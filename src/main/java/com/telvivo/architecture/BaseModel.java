/*
 * Declares an empty interface with no methods, usable as a marker type.
 */
package com.telvivo.architecture;

public interface BaseModel {
}
