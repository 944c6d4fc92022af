/*
 * Callback with one no-argument method, run when a button is pressed.
 */
package com.rensara.smartsystem;

// 按钮按下监听
public interface SSButtonPressListener {
    void onPress();
}
