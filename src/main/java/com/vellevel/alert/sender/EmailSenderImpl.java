/*
 * Sends HTML mail over SMTP for an EmailVO, using either its ready message or a template file
 * whose $key$ placeholders are filled from the VO's map plus three date values. Both paths end in
 * sendSmtpMail. It builds a MimeMessage on a new unauthenticated session and adds attachments when
 * file paths are given. It sends only when insert.email is Y and at least one To address passed
 * validation. Each public method returns the body text whether or not the mail was actually sent.
 */
package com.vellevel.alert.sender;

import com.vellevel.alert.util.ModuleConfigure;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailSenderImpl implements EmailSender {

    private final String CONTENT_TYPE = "text/html;charset=utf-8";
    private Logger logger = LoggerFactory.getLogger(EmailSenderImpl.class);

    @Override
    public String sendTempletEmail(EmailVO emailVo) throws UnsupportedEncodingException, MessagingException {
        StringBuilder contents = applyTempletPatternKey2Value(emailVo.getTemplate(), emailVo.getTemplateKeyValue());
        sendSmtpMail(emailVo, contents.toString());
        return contents.toString();
    }

    /**
     * Changes the caller's map: toDate, sendDate and yymmddDate are added, replacing any caller
     * values under those keys. The map must be non-null and modifiable, and its values must be
     * Strings or null, or the cast fails.
     */
    private StringBuilder applyTempletPatternKey2Value(EmailTemplate template, Map messages) {
        StringBuilder contents = getTempletContents(template);
        messages.put("toDate", getNowDate());
        messages.put("sendDate", getNowDate());
        messages.put("yymmddDate", yymmddDate());

        Set key = messages.keySet();
        for (Iterator iterator = key.iterator(); iterator.hasNext(); ) {
            String keyName = (String) iterator.next();
            String valueName = (String) messages.get(keyName);
            // Placeholders are written as $name$, so key "user" replaces every $user$ in the body.
            // Keys are applied one at a time in the map's iteration order, so text inserted by one
            // value can itself be replaced by a later key.
            replaceAll(contents, "$" + keyName + "$", valueName);
        }
        return contents;
    }

    /**
     * The file is the template's name plus ".html" in the folder email.template.path, read as
     * UTF-8. Lines are joined without line breaks. A read error is logged, and whatever was read
     * up to that point is returned, possibly nothing.
     */
    private StringBuilder getTempletContents(EmailTemplate template) {
        StringBuilder contents = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new FileReader(ModuleConfigure.getInstance().getProperty("email.template.path","./template/") + template.name() + ".html", StandardCharsets.UTF_8))) {
            String line;
            while ((line = br.readLine()) != null) {
                contents.append(line);
            }
        } catch (IOException ioException) {
           logger.error(ioException.getMessage(), ioException);
        }
        return contents;
    }


    private void sendSmtpMail(EmailVO emailVo, String contents) throws MessagingException, UnsupportedEncodingException {
        MimeMessage msg = makeMessage(emailVo.getFromEmail(), emailVo.getToEmail(), emailVo.getCc(), emailVo.getBcc(), emailVo.getSubject(), makeSession());

        logger.debug("send smtp mail.");
        logger.debug(emailVo.toString());
        logger.debug(contents);

        // With insert.email set to anything but Y, the message is built and logged but never sent.
        if (ModuleConfigure.getInstance().getProperty("insert.email","Y").equals("Y")) {
        	
        	// The To header is absent when convertEmailAddress produced null or no valid address.
        	// Such mail is dropped without error, even if CC or BCC addresses are set.
        	String[] to = msg.getHeader("To");
        	if(to == null || to.length == 0) {
        		return;
        	}

            // With attachments, the body becomes the first part of a multipart. Otherwise it is
            // set directly as HTML.
            if (emailVo.getFilePaths() != null && emailVo.getFilePaths().length > 0) {
                attachFileContents(contents, emailVo.getFilePaths(), emailVo.getFileRealName(), msg);
            } else {
                msg.setContent(contents, CONTENT_TYPE);
            }
            Transport.send(msg);
        }
    }

    /**
     * filePaths and fileRealName are parallel: fileRealName[i] is the name shown for the file at
     * filePaths[i], so fileRealName needs at least as many entries. FileDataSource reads each file
     * only when the message is written during Transport.send, so a missing file fails there.
     */
    private void attachFileContents(String contents, String[] filePaths, String[] fileRealName, MimeMessage msg) throws MessagingException {
        // Create and fill first part
        BodyPart messageBodyPart = new MimeBodyPart();
        messageBodyPart.setContent(contents, CONTENT_TYPE);
        // Create attachment parts
        if (filePaths != null) {
            // Create the multipart and add its parts to it
            Multipart multipart = new MimeMultipart();
            multipart.addBodyPart(messageBodyPart);

            for (int i = 0; i < filePaths.length; i++) {
                messageBodyPart = new MimeBodyPart();
                // Get the attachment
                File file = new File(filePaths[i]);
                DataSource source = new FileDataSource(file);
                // Set the data handler to the attachment
                messageBodyPart.setDataHandler(new DataHandler(source));
                // Set the filename
                messageBodyPart.setFileName(fileRealName[i]);
                // Add the part to multipart
                multipart.addBodyPart(messageBodyPart);
            }
            msg.setContent(multipart);
        }
    }

    /**
     * Plain SMTP to email.smtp.host and email.smtp.port (default 203.0.113.10, port 25), without
     * authentication.
     */
    private Session makeSession() {
        Properties props = new Properties();
        props.put("mail.smtp.host", ModuleConfigure.getInstance().getProperty("email.smtp.host", "203.0.113.10"));
        props.put("mail.smtp.port", ModuleConfigure.getInstance().getProperty("email.smtp.port", "25"));
        props.put("mail.smtp.auth", "false");

        return Session.getInstance(props);
    }

    private MimeMessage makeMessage(String fromEmail, String toEmail, String cc, String bcc, String subject, Session session) throws MessagingException, UnsupportedEncodingException, AddressException {
        MimeMessage msg = new MimeMessage(session);

        msg.addHeader("Content-type", CONTENT_TYPE);
        msg.addHeader("format", "flowed");
        msg.addHeader("Content-Transfer-Encoding", "8bit");
        msg.setFrom(new InternetAddress(fromEmail, "보안알림"));
        msg.setReplyTo(InternetAddress.parse("reply@alert.example", false));

        // The subject is encoded as UTF-8, so non-ASCII text survives in the header.
        msg.setSubject(subject, "UTF-8");
        msg.setSentDate(new Date());

        // A null or empty string yields null, and setRecipients with null removes that header. An
        // empty array removes it as well.
        InternetAddress[] toAddr = convertEmailAddress(toEmail);
        InternetAddress[] ccAddr = convertEmailAddress(cc);
        InternetAddress[] bccAddr = convertEmailAddress(bcc);

        msg.setRecipients(Message.RecipientType.TO, toAddr);
        msg.setRecipients(Message.RecipientType.CC, ccAddr);
        msg.setRecipients(Message.RecipientType.BCC, bccAddr);
        return msg;
    }

    /**
     * Splits on semicolons and keeps only the trimmed entries that EmailValidator.validate
     * accepts. Invalid entries are skipped silently, so a list in which every entry is invalid
     * gives an empty array.
     */
    private InternetAddress[] convertEmailAddress(String emailAddress) throws AddressException {
        if (emailAddress == null || "".equals(emailAddress)) {
            return null;
        } else {
            String[] toEmails = emailAddress.split(";");
            List<InternetAddress> addr = new ArrayList<>();
            for (int i = 0; i < toEmails.length; i++) {
                if (EmailValidator.validate(toEmails[i].trim())) { // Check the email string
                    addr.add( new InternetAddress(toEmails[i].trim()));
                }
            }
            return addr.toArray(new InternetAddress[addr.size()]); // "To Target Address" 설정 ;
        }
    }

    /**
     * Replaces every occurrence, scanning left to right and resuming after the inserted text, so a
     * replacement that contains from is not expanded again. Example: builder "a$x$b$x$", from
     * "$x$", to "1": the first match at 1 gives "a1b$x$", the search resumes at 2 and finds 3, and
     * the result is "a1b1". A null to counts as empty.
     */
    public static final void replaceAll(StringBuilder builder, String from, String to) {
        if (to == null) to ="";
        int index = builder.indexOf(from);
        while (index != -1) {
            builder.replace(index, index + from.length(), to);
            index += to.length(); // Move to the end of the replacement
            index = builder.indexOf(from, index);
        }
    }

    @Override
    public String sendTxtEmail(EmailVO emailVo) throws Exception {
        sendSmtpMail(emailVo, emailVo.getMessage());
        return emailVo.getMessage();
    }

    /**
     * Local time as yyyy-MM-dd HH:mm:ss, 19 characters. A new formatter is made on each call.
     */
    private final String getNowDate() {
        SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return transFormat.format(new Date());
    }

    /**
     * Two-digit year, month and day with no separators, six characters.
     */
    private final String yymmddDate() {
        SimpleDateFormat yymmddFormat = new SimpleDateFormat("yyMMdd");
        return yymmddFormat.format(new Date());
    }

}
