/*
 * An Image subtype with an empty body that inherits all of its state and behaviour from Image.
 */
package com.meldabex.insights.data;

import java.io.Serializable;

public class MobileSVGImages extends Image implements Serializable {
}
