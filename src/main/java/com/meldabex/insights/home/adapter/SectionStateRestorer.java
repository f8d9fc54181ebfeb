/*
 * Restores an interactive section's saved expanded or collapsed state once the tile has been laid
 * out. On its first global layout it records the section content's height, unregisters itself, and
 * applies the state stored in the tile's expandedSections map under the article id. It then wires
 * the header to toggleSection. It works directly on the InteractiveTile's package-visible fields.
 */
package com.meldabex.insights.home.adapter;

import android.view.View;
import android.view.ViewTreeObserver;

import com.meldabex.insights.R;
import com.meldabex.insights.data.ArticleStub;

/**
 * Restores the saved expand state of an interactive section once it has been laid out.
 */
class SectionStateRestorer implements ViewTreeObserver.OnGlobalLayoutListener {
   final ArticleStub articleStub;
   final int position;
   final InteractiveTile tile;

   SectionStateRestorer(final InteractiveTile tile, final ArticleStub articleStub, final int position) {
      this.tile = tile;
      this.articleStub = articleStub;
      this.position = position;
   }

   public void onGlobalLayout() {
      // The height is read before the content may be set to GONE, which would leave no laid-out
      // height to pass to toggleSection.
      int height = this.tile.sectionContent.getHeight();
      // Removing the listener makes the restore run once; otherwise every later layout pass would
      // reapply the state and reattach the click handler.
      this.tile.sectionContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      if(this.tile.expandedSections != null && this.tile.expandedSections.get(this.articleStub.getString("id")) != null) {
         if(this.tile.expandedSections.get(this.articleStub.getString("id"))) {
            this.tile.sectionContent.setVisibility(View.VISIBLE);
            this.tile.expandIcon.setImageDrawable(this.tile.expandIcon.getContext().getResources().getDrawable(R.drawable.collapse_more));
         } else {
            this.tile.sectionContent.setVisibility(View.GONE);
            this.tile.expandIcon.setImageDrawable(this.tile.expandIcon.getContext().getResources().getDrawable(R.drawable.expand_more));
         }
      } else {
         // With no saved entry, or no map at all, the section starts collapsed and the icon is
         // left as it is.
         this.tile.sectionContent.setVisibility(View.GONE);
      }

      // The lambda captures the height measured above, so later toggles reuse the first layout's
      // measurement.
      this.tile.sectionHeader.setOnClickListener((v) -> {
         this.tile.toggleSection(this.articleStub.getString("id"), this.tile.sectionContent, this.tile.sectionHeader, height, this.tile.expandIcon, this.position, this.articleStub.getInteractiveSectionTitle());
      });
   }
}
