/*
 * Callback receiving a rotation in degrees around the focus point (focusX, focusY).
 */
package com.telvivo.modulebase.function.photoview;

interface OnRotateListener {
    void onRotate(float degree, float focusX, float focusY);
}
