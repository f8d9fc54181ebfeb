/*
 * Tracks landscape versus portrait from orientation angles in degrees, with hysteresis: a switch
 * needs the angle to move more than 30 from the angle at the last switch and land within 50 of a
 * target angle (90 or 270 for landscape, 0 or 180 for portrait).
 */
package com.meldabex.insights.video.modal;

import androidx.annotation.VisibleForTesting;

public class VideoPlayerState {
    @VisibleForTesting
    boolean landscape = false;
    @VisibleForTesting
    int lastAngle;

    public boolean enterLandscape(int newAngle) {
        // Example with lastAngle at its default 0: newAngle 85 moved 85 and sits 5 from 90, so it
        // enters landscape; a later 100 moved only 15 from 85 and is ignored.
        if (!landscape && Math.abs(newAngle - lastAngle) > 30 && (isAngleNear(newAngle, 270) || isAngleNear(newAngle, 90))) {
            landscape = true;
            lastAngle = newAngle;
            return true;
        }
        return false;
    }

    public boolean exitLandscape(int newAngle) {
        if (landscape && Math.abs(newAngle - lastAngle) > 30 && (isAngleNear(newAngle, 0) || isAngleNear(newAngle, 180))) {
            landscape = false;
            lastAngle = newAngle;
            return true;
        }
        return false;
    }

    private boolean isAngleNear(int angle, int target) {
        return Math.abs(angle - target) < 50;
    }
}
