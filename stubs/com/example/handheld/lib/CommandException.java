/*
 * Stand-in for the watch maker's SDK that simulates one watch, for Robolectric runs.
 */
package com.example.handheld.lib;

/**
 * A command the watch could not carry out; code -1 means no answer (from the watch or the tag).
 */
public class CommandException extends Exception {
    private final int code;

    public CommandException(int code) {
        super("Command failed with code " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
