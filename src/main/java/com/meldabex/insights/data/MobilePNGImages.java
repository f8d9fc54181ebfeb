/*
 * A subclass of Image that adds no members of its own, so it behaves as Image does.
 */
package com.meldabex.insights.data;

import java.io.Serializable;

public class MobilePNGImages extends Image implements Serializable {
}
