/*
 * Marks an Image as a desktop SVG variant, adding no fields or behavior of its own.
 */
package com.meldabex.insights.data;

import java.io.Serializable;

public class DesktopSVGImages extends Image implements Serializable {
    // empty class
}
