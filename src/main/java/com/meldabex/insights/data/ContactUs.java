/*
 * Immutable holder for one contact message: the sender's details, the chosen reason and the text,
 * plus the article the message concerns. It is Serializable so ContactFormFragment can pass it to
 * ContactUsSubmitIntentService as the "contactUs" intent extra.
 */
package com.meldabex.insights.data;

import java.io.Serializable;

/**
 * A contact message from the contact form (ContactFormFragment), sent by ContactUsSubmitIntentService.
 */
public class ContactUs implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String email;
    private final String company;
    /**
     * Holds the reason's displayed title as picked in the spinner, not an identifier.
     */
    private final String reasonForContact;
    private final String message;
    /**
     * The three article fields come from the form's arguments and may be null for a message that
     * concerns no article.
     */
    private final String articleId;
    private final String articleTitle;
    private final String articleWebUrl;

    public ContactUs(String name, String email, String company, String reasonForContact, String message,
                     String articleId, String articleTitle, String articleWebUrl) {
        this.name = name;
        this.email = email;
        this.company = company;
        this.reasonForContact = reasonForContact;
        this.message = message;
        this.articleId = articleId;
        this.articleTitle = articleTitle;
        this.articleWebUrl = articleWebUrl;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getCompany() {
        return company;
    }

    public String getReasonForContact() {
        return reasonForContact;
    }

    public String getMessage() {
        return message;
    }

    public String getArticleId() {
        return articleId;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public String getArticleWebUrl() {
        return articleWebUrl;
    }
}
