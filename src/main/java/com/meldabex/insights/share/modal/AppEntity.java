/*
 * Holds one share-sheet entry: either an installed app that can receive shared text or the
 * synthetic copy-to-clipboard entry. Fields are filled through the nested Builder, obtained from
 * newBuilder on a fresh instance, which writes straight into that instance and returns it from
 * buildClipboardEntry or fromResolveInfo. setShareText is the only public setter and is called
 * after building, and isEmailApp classifies the entry by its package name.
 */
package com.meldabex.insights.share.modal;

import android.graphics.drawable.Drawable;

public class AppEntity {


    private String className;
    private String packageName;
    private Drawable icon;
    private String label;
    private String shareText;
    private int sortOrder;
    private String title;
    private String category;
    private String subject;
    private boolean hidden;

    public AppEntity() {
    }

    public String getClassName() {
        return className;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getShareText() {
        return shareText;
    }

    public String getSubject() {
        return subject;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    /**
     * Substrings matched against the package name; because the list includes "mail", any package
     * name containing that text counts as an email app.
     */
    private static final String[] mailPackages = {
            "com.android.email",
            "com.fsck.k9",
            "com.google.android.gm",
            "com.hotmail.Z7",
            "com.kaitenmail",
            "com.pollotech.hotmail",
            "com.yahoo.mobile.client.android.mail",
            "mail",
            "org.kman.AquaMail"

    };

    /**
     * Returns false when no package name was set, otherwise true on the first listed substring the
     * package name contains, e.g. "com.fsck.k9".
     */
    public boolean isEmailApp() {
        if (packageName == null) {
            return false;
        } else {
            for (String mailPackage : mailPackages) {
                if (packageName.contains(mailPackage)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Mutates the AppEntity it was created with rather than copying it, so either build method
     * returns the very object passed to the constructor.
     */
    public static final class Builder {
        private AppEntity entity;

        Builder(AppEntity entity) {
            this.entity = entity;
        }

        public Builder setSortOrder(int sortOrder) {
            entity.sortOrder = sortOrder;
            return this;
        }

        public Builder setSubject(String subject) {
            entity.subject = subject;
            return this;
        }

        /**
         * Marks the entry hidden and gives it a fixed label and package name; it sets no class
         * name, icon or category.
         */
        public AppEntity buildClipboardEntry() {
            entity.hidden = true;
            entity.label = "Copy";
            entity.packageName = "custom.copy.to.clipboard";
            return entity;
        }

        /**
         * Copies label, icon, class and package from the wrapper; a label equal to "Copy to
         * clipboard", ignoring case, also marks the entry hidden.
         */
        public AppEntity fromResolveInfo(ResolveInfoWrapper info) {
            String label = info.getLabel();
            if (label.equalsIgnoreCase("Copy to clipboard")) {
                // Hide default copies
                entity.hidden = true;
            }
            entity.label = label;
            entity.icon = info.getIcon();
            entity.className = info.getClassName();
            entity.packageName = info.getPackageName();
            return entity;
        }

        public Builder setTitle(String title) {
            entity.title = title;
            return this;
        }

        public Builder setCategory(String category) {
            entity.category = category;
            return this;
        }
    }

}
