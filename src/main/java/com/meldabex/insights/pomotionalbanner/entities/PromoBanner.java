/*
 * Holds one promotional banner's content, splitting its raw text at the last "<br>" into a title
 * and subtext.
 */
package com.meldabex.insights.pomotionalbanner.entities;

public class PromoBanner {

    private String title;
    private String subtext;
    private String itemId;
    private String contentType;
    private String url;

    public PromoBanner(String text, String contentType, String url, String itemId) {
        this.contentType = contentType;
        this.url = url;
        this.itemId = itemId;
        // "Sale<br>Now on" gives index 4, so the title is "Sale" and the subtext starts at index
        // 8, "Now on". Text without "<br>" gives -1, and substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        int index = text.lastIndexOf("<br>");
        this.title = text.substring(0, index);
        this.subtext = text.substring(index + 4);
    }

    public String getSubtext() {
        return subtext;
    }

    public String getTitle() {
        return title;
    }

    public String getItemId() {
        return itemId;
    }

    public String getContentType() {
        return contentType;
    }

    public String getUrl() {
        return url;
    }
}
