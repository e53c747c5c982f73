/*
 * Converts between playback time units, formats a millisecond position as minutes and seconds,
 * checks file paths against the known music extensions, and steps playback speed up or down by 0.1
 * between 0.5x and 2.5x. The speed helpers come in pairs, a float variant and a label variant,
 * built from the same table so that the number and its "Nx" text stay in step. Each speed helper
 * takes the current label and returns its neighbour one step away. Every method is static and
 * keeps no state.
 */
package com.allafen.Utility;

import com.allafen.support.MusicExtensions;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class PlayerUtils {

    /**
     * Compares the end of the absolute path with each MusicExtensions constant's extension and
     * returns true on the first match. The check is case sensitive, so only an exactly matching
     * suffix counts, and a path with no match returns false.
     */
    public static boolean isMusicFile(File file) {
        for (MusicExtensions music : MusicExtensions.values()) {
            if (file.getAbsolutePath().endsWith(music.getExtension()))
                return true;
        }
        return false;
    }

    /**
     * Minutes are the whole minutes in the position, with no cap at 59, and seconds are the
     * remainder modulo 60. For example, 3,725,000 ms gives 62 minutes and 3,725 % 60 = 5 seconds,
     * so "62:05". Each field is padded to at least two digits.
     */
    public static String toMinutes(int progress) {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(progress), TimeUnit.MILLISECONDS.toSeconds(progress) % TimeUnit.MINUTES.toSeconds(1));
    }

    /**
     * Truncates toward zero, so 1,999 ms gives 1.
     */
    public static int toSeconds(int progress) {
        return (int) TimeUnit.MILLISECONDS.toSeconds(progress);
    }

    /**
     * The long result is cast to int, so inputs above 2,147,483 seconds wrap around.
     */
    public static int toMilliseconds(int progress) {
        return (int) TimeUnit.SECONDS.toMillis(progress);
    }

    /**
     * Maps a label from "0.5x" to "2.4x", in any letter case, to the next speed up; for example,
     * "1.0x" gives 1.1f. "2.5x" and any label outside the table fall through to 0.0f, so zero
     * marks that no step was found. A null label throws NullPointerException.
     */
    public static float setPlusPlayBackSpeed(String currentSpeed) {
        if (currentSpeed.equalsIgnoreCase("0.5x")) {
            // The double literal is narrowed to the nearest float, so the result is close to 0.6
            // but not exactly 0.6.
            return (float) 0.6;
        } else if (currentSpeed.equalsIgnoreCase("0.6x")) {
            return (float) 0.7;
        } else if (currentSpeed.equalsIgnoreCase("0.7x")) {
            return (float) 0.8;
        } else if (currentSpeed.equalsIgnoreCase("0.8x")) {
            return (float) 0.9;
        } else if (currentSpeed.equalsIgnoreCase("0.9x")) {
            return (float) 1.0;
        } else if (currentSpeed.equalsIgnoreCase("1.0x")) {
            return (float) 1.1;
        } else if (currentSpeed.equalsIgnoreCase("1.1x")) {
            return (float) 1.2;
        } else if (currentSpeed.equalsIgnoreCase("1.2x")) {
            return (float) 1.3;
        } else if (currentSpeed.equalsIgnoreCase("1.3x")) {
            return (float) 1.4;
        } else if (currentSpeed.equalsIgnoreCase("1.4x")) {
            return (float) 1.5;
        } else if (currentSpeed.equalsIgnoreCase("1.5x")) {
            return (float) 1.6;
        } else if (currentSpeed.equalsIgnoreCase("1.6x")) {
            return (float) 1.7;
        } else if (currentSpeed.equalsIgnoreCase("1.7x")) {
            return (float) 1.8;
        } else if (currentSpeed.equalsIgnoreCase("1.8x")) {
            return (float) 1.9;
        } else if (currentSpeed.equalsIgnoreCase("1.9x")) {
            return (float) 2.0;
        } else if (currentSpeed.equalsIgnoreCase("2.0x")) {
            return (float) 2.1;
        } else if (currentSpeed.equalsIgnoreCase("2.1x")) {
            return (float) 2.2;
        } else if (currentSpeed.equalsIgnoreCase("2.2x")) {
            return (float) 2.3;
        } else if (currentSpeed.equalsIgnoreCase("2.3x")) {
            return (float) 2.4;
        } else if (currentSpeed.equalsIgnoreCase("2.4x")) {
            return (float) 2.5;
        }
        // Reached for the top speed "2.5x" and for any unknown label.
        return (float) 0.0;
    }

    /**
     * Uses the same table as setPlusPlayBackSpeed but returns the next label instead of its
     * number; for example, "1.9x" gives "2.0x". Any label that the float variant maps to 0.0f maps
     * here to the empty string.
     */
    public static String setPlusPlayBackSpeedTextView(String currentSpeed) {
        if (currentSpeed.equalsIgnoreCase("0.5x")) {
            return "0.6x";
        } else if (currentSpeed.equalsIgnoreCase("0.6x")) {
            return "0.7x";
        } else if (currentSpeed.equalsIgnoreCase("0.7x")) {
            return "0.8x";
        } else if (currentSpeed.equalsIgnoreCase("0.8x")) {
            return "0.9x";
        } else if (currentSpeed.equalsIgnoreCase("0.9x")) {
            return "1.0x";
        } else if (currentSpeed.equalsIgnoreCase("1.0x")) {
            return "1.1x";
        } else if (currentSpeed.equalsIgnoreCase("1.1x")) {
            return "1.2x";
        } else if (currentSpeed.equalsIgnoreCase("1.2x")) {
            return "1.3x";
        } else if (currentSpeed.equalsIgnoreCase("1.3x")) {
            return "1.4x";
        } else if (currentSpeed.equalsIgnoreCase("1.4x")) {
            return "1.5x";
        } else if (currentSpeed.equalsIgnoreCase("1.5x")) {
            return "1.6x";
        } else if (currentSpeed.equalsIgnoreCase("1.6x")) {
            return "1.7x";
        } else if (currentSpeed.equalsIgnoreCase("1.7x")) {
            return "1.8x";
        } else if (currentSpeed.equalsIgnoreCase("1.8x")) {
            return "1.9x";
        } else if (currentSpeed.equalsIgnoreCase("1.9x")) {
            return "2.0x";
        } else if (currentSpeed.equalsIgnoreCase("2.0x")) {
            return "2.1x";
        } else if (currentSpeed.equalsIgnoreCase("2.1x")) {
            return "2.2x";
        } else if (currentSpeed.equalsIgnoreCase("2.2x")) {
            return "2.3x";
        } else if (currentSpeed.equalsIgnoreCase("2.3x")) {
            return "2.4x";
        } else if (currentSpeed.equalsIgnoreCase("2.4x")) {
            return "2.5x";
        }
        return "";
    }

    /**
     * Mirrors setPlusPlayBackSpeed going down: labels "2.5x" to "0.6x" step down by 0.1, so "1.0x"
     * gives 0.9f. "0.5x", the lowest speed, and any unknown label return 0.0f.
     */
    public static float setMinusPlayBackSpeed(String newSpeed) {
        if (newSpeed.equalsIgnoreCase("2.5x")) {
            return (float) 2.4;
        } else if (newSpeed.equalsIgnoreCase("2.4x")) {
            return (float) 2.3;
        } else if (newSpeed.equalsIgnoreCase("2.3x")) {
            return (float) 2.2;
        } else if (newSpeed.equalsIgnoreCase("2.2x")) {
            return (float) 2.1;
        } else if (newSpeed.equalsIgnoreCase("2.1x")) {
            return (float) 2.0;
        } else if (newSpeed.equalsIgnoreCase("2.0x")) {
            return (float) 1.9;
        } else if (newSpeed.equalsIgnoreCase("1.9x")) {
            return (float) 1.8;
        } else if (newSpeed.equalsIgnoreCase("1.8x")) {
            return (float) 1.7;
        } else if (newSpeed.equalsIgnoreCase("1.7x")) {
            return (float) 1.6;
        } else if (newSpeed.equalsIgnoreCase("1.6x")) {
            return (float) 1.5;
        } else if (newSpeed.equalsIgnoreCase("1.5x")) {
            return (float) 1.4;
        } else if (newSpeed.equalsIgnoreCase("1.4x")) {
            return (float) 1.3;
        } else if (newSpeed.equalsIgnoreCase("1.3x")) {
            return (float) 1.2;
        } else if (newSpeed.equalsIgnoreCase("1.2x")) {
            return (float) 1.1;
        } else if (newSpeed.equalsIgnoreCase("1.1x")) {
            return (float) 1.0;
        } else if (newSpeed.equalsIgnoreCase("1.0x")) {
            return (float) 0.9;
        } else if (newSpeed.equalsIgnoreCase("0.9x")) {
            return (float) 0.8;
        } else if (newSpeed.equalsIgnoreCase("0.8x")) {
            return (float) 0.7;
        } else if (newSpeed.equalsIgnoreCase("0.7x")) {
            return (float) 0.6;
        } else if (newSpeed.equalsIgnoreCase("0.6x")) {
            return (float) 0.5;
        }
        return (float) 0.0;
    }

    /**
     * Label counterpart of setMinusPlayBackSpeed with the same table; for example, "0.6x" gives
     * "0.5x". "0.5x" and unknown labels give the empty string.
     */
    public static String setMinusPlayBackSpeedTextView(String newSpeed) {
        if (newSpeed.equalsIgnoreCase("2.5x")) {
            return "2.4x";
        } else if (newSpeed.equalsIgnoreCase("2.4x")) {
            return "2.3x";
        } else if (newSpeed.equalsIgnoreCase("2.3x")) {
            return "2.2x";
        } else if (newSpeed.equalsIgnoreCase("2.2x")) {
            return "2.1x";
        } else if (newSpeed.equalsIgnoreCase("2.1x")) {
            return "2.0x";
        } else if (newSpeed.equalsIgnoreCase("2.0x")) {
            return "1.9x";
        } else if (newSpeed.equalsIgnoreCase("1.9x")) {
            return "1.8x";
        } else if (newSpeed.equalsIgnoreCase("1.8x")) {
            return "1.7x";
        } else if (newSpeed.equalsIgnoreCase("1.7x")) {
            return "1.6x";
        } else if (newSpeed.equalsIgnoreCase("1.6x")) {
            return "1.5x";
        } else if (newSpeed.equalsIgnoreCase("1.5x")) {
            return "1.4x";
        } else if (newSpeed.equalsIgnoreCase("1.4x")) {
            return "1.3x";
        } else if (newSpeed.equalsIgnoreCase("1.3x")) {
            return "1.2x";
        } else if (newSpeed.equalsIgnoreCase("1.2x")) {
            return "1.1x";
        } else if (newSpeed.equalsIgnoreCase("1.1x")) {
            return "1.0x";
        } else if (newSpeed.equalsIgnoreCase("1.0x")) {
            return "0.9x";
        } else if (newSpeed.equalsIgnoreCase("0.9x")) {
            return "0.8x";
        } else if (newSpeed.equalsIgnoreCase("0.8x")) {
            return "0.7x";
        } else if (newSpeed.equalsIgnoreCase("0.7x")) {
            return "0.6x";
        } else if (newSpeed.equalsIgnoreCase("0.6x")) {
            return "0.5x";
        }
        return "";
    }

}
