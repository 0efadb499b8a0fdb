/*
 * Holds which of the four joystick directions is pressed, one flag each; the no-argument
 * constructor leaves all four false and the other sets them in left, up, right, down order.
 */
package com.misanex.android.vrcontroller;

/**
 * Joysticks data types holder
 * Stores state of joystick buttons as key presses
 */

public class JoyStickButtonsState {
    public boolean leftKeyPressed = false;
    public boolean upKeyPressed = false;
    public boolean rightKeyPressed = false;
    public boolean downKeyPressed = false;

    public JoyStickButtonsState() {
    }

    public JoyStickButtonsState(boolean leftKeyPressed, boolean upKeyPressed, boolean rightKeyPressed, boolean downKeyPressed) {
        this.leftKeyPressed = leftKeyPressed;
        this.upKeyPressed = upKeyPressed;
        this.rightKeyPressed = rightKeyPressed;
        this.downKeyPressed = downKeyPressed;
    }
}
