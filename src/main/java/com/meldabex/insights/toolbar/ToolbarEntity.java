/*
 * Holds the display states of the reading-list and share toolbar icons, which a caller reads and
 * sets. Both icons start DISABLED until a setter changes them.
 */
package com.meldabex.insights.toolbar;

public class ToolbarEntity {

    private ReadingListIcon readingListIcon = ReadingListIcon.DISABLED;
    private ShareIcon shareIcon = ShareIcon.DISABLED;

    public ReadingListIcon getReadingListIcon() {
        return readingListIcon;
    }

    public void setReadingListIcon(ReadingListIcon readingListIcon) {
        this.readingListIcon = readingListIcon;
    }

    public void setShareIcon(ShareIcon shareIcon) {
        this.shareIcon = shareIcon;
    }

    public ShareIcon getShareIcon() {
        return shareIcon;
    }

    public enum ReadingListIcon {
        DISABLED, SELECTED, UNSELECTED, HIDDEN
    }

    public enum ShareIcon {
        DISABLED, ENABLED, HIDDEN
    }
}
