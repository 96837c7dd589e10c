// Stand-in for Blaze3D's InputConstants, not its real code: written from SymeDor's calls.
// Key codes follow GLFW's numbering (printable keys are their ASCII upper-case code, U is 85).
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_SPACE = 32;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RETURN = 257;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_DELETE = 261;
    public static final int KEY_RIGHT = 262;
    public static final int KEY_LEFT = 263;
    public static final int KEY_HOME = 268;
    public static final int KEY_END = 269;

    private InputConstants() {}

    public enum Type {
        KEYSYM
    }
}
