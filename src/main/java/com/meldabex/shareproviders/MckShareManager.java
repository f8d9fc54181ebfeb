/*
 * Holds a comparator that orders share targets (ResolveInfo entries) by their visible label. It
 * uses a Collator, so the order follows locale text rules rather than raw character codes.
 */
package com.meldabex.shareproviders;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.text.Collator;
import java.util.Comparator;

public class MckShareManager {

  private static class ShareTargetComparator implements Comparator<ResolveInfo> {

    private PackageManager packageManager;
    private Collator collator;

    @Override
    public final int compare(ResolveInfo r1, ResolveInfo r2) {
      CharSequence s1 = r1.loadLabel(packageManager);
      // Uses the raw nonLocalizedLabel when loadLabel gives null, so both sides have a label to
      // compare.
      if (s1 == null) {
        s1 = r1.nonLocalizedLabel;
      }
      CharSequence s2 = r2.loadLabel(packageManager);
      if (s2 == null) {
        s2 = r2.nonLocalizedLabel;
      }
      return collator.compare(s1.toString(), s2.toString());
    }
  }

}
