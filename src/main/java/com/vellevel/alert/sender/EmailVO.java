/*
 * Holds one outgoing email: addresses, subject, and either a plain message or a template with its
 * placeholder map, plus optional parallel attachment arrays. The public constructors cover these
 * combinations and each delegates to one private constructor that stores every argument as given.
 * The arrays and the map are therefore the caller's own objects, and EmailSenderImpl adds date
 * entries to the map returned by getTemplateKeyValue.
 */
package com.vellevel.alert.sender;

import java.util.Map;

public class EmailVO {

    private final String fromEmail;
    /**
     * toEmail, cc and bcc may each hold several addresses separated by semicolons, which
     * EmailSenderImpl splits.
     */
    private final String toEmail;
    private final String cc;
    private final String bcc;
    private final EmailSender.EmailTemplate template;
    private final String subject;
    private final Map<String, String> templateKeyValue;
    private final String message;
    private final String[] filePaths;
    private final String[] fileRealName;

    /**
     * Plain-message form. template is set to ISD_REPORT, but sendTxtEmail never reads it.
     */
    public EmailVO(String fromEmail, String toEmail, String cc, String bcc, String subject, String message) {
        this(fromEmail, toEmail, cc, bcc, EmailSender.EmailTemplate.ISD_REPORT, subject, null, message, null, null);
    }

    /**
     * Message with attachments, with template null. fileRealName[i] names the file at
     * filePaths[i].
     */
    public EmailVO(String fromEmail, String toEmail, String cc, String bcc, String subject, String message, String[] filePaths, String[] fileRealName) {
        this(fromEmail, toEmail, cc, bcc, null, subject, null, message, filePaths, fileRealName);
    }

    /**
     * Template form without attachments. message stays null, and the map must be non-null and
     * modifiable for sendTempletEmail.
     */
    public EmailVO(String fromEmail, String toEmail, String cc, String bcc, EmailSender.EmailTemplate template, String subject, Map<String, String> templateKeyValue) {
        this(fromEmail, toEmail, cc, bcc, template, subject, templateKeyValue, null, null, null);
    }

    /**
     * Template form with attachments, with message null.
     */
    public EmailVO(String fromEmail, String toEmail, String cc, String bcc, EmailSender.EmailTemplate template, String subject, Map<String, String> templateKeyValue, String[] filePaths, String[] fileRealName) {
        this(fromEmail, toEmail, cc, bcc, template, subject, templateKeyValue, null, filePaths, fileRealName);
    }

    private EmailVO(String fromEmail, String toEmail, String cc, String bcc, EmailSender.EmailTemplate template, String subject, Map<String, String> templateKeyValue, String message, String[] filePaths, String[] fileRealName) {
        this.fromEmail = fromEmail;
        this.toEmail = toEmail;
        this.cc = cc;
        this.bcc = bcc;
        this.template = template;
        this.subject = subject;
        this.templateKeyValue = templateKeyValue;
        this.message = message;
        this.filePaths = filePaths;
        this.fileRealName = fileRealName;
    }

    public String getFromEmail() {
        return fromEmail;
    }

    public String getToEmail() {
        return toEmail;
    }

    public String getCc() {
        return cc;
    }

    public String getBcc() {
        return bcc;
    }

    public EmailSender.EmailTemplate getTemplate() {
        return template;
    }

    public String getSubject() {
        return subject;
    }

    public Map<String, String> getTemplateKeyValue() {
        return templateKeyValue;
    }

    public String getMessage() {
        return message;
    }

    public String[] getFilePaths() {
        return filePaths;
    }

    public String[] getFileRealName() {
        return fileRealName;
    }
}
