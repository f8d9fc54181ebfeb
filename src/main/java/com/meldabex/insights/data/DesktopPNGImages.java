/*
 * Marks an Image as a desktop PNG variant, adding no fields or behavior of its own.
 */
package com.meldabex.insights.data;

import java.io.Serializable;

public class DesktopPNGImages extends Image implements Serializable {
    // empty class
}
