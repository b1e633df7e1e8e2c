/*
 * Exercises EmailSenderImpl against a GreenMail SMTP server in this JVM. Before each test, the
 * shared ModuleConfigure singleton is pointed at that server's port, so the sender needs no other
 * change. Tests that change other ModuleConfigure settings restore them in finally blocks, because
 * the singleton outlives each test. Received messages are read back to check subject, recipients,
 * body and attachments.
 */
package com.vellevel.alert.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.vellevel.alert.util.MailTitleMap;
import com.vellevel.alert.util.ModuleConfigure;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Sends to GreenMail in this JVM; the SMTP port setting is pointed at it.
 */
public class EmailSenderImplTest {

    /**
     * As a JUnit rule, the server is started before and stopped after each test, so
     * getReceivedMessages() only sees mail from the current test.
     */
    @Rule
    public final GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.SMTP);

    private final EmailSender emailSender = new EmailSenderImpl();

    @Before
    public void pointAtGreenMail() {
        // Uses the port the running server reports, so the sender follows whatever port the server
        // actually bound.
        ModuleConfigure.getInstance().setProperty("email.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
    }

    @Test
    public void sendTxtEmailDropsMalformedAddress() throws Exception {
        // Recipients are separated by semicolons. The test expects the entry without an @ to be
        // dropped and the other two kept.
        EmailVO emailVo = new EmailVO("alert@example.com", "one@example.com; not-an-address; two@example.com",
                null, null, "점검 결과", "본문입니다");
        assertEquals("본문입니다", emailSender.sendTxtEmail(emailVo));

        MimeMessage[] received = greenMail.getReceivedMessages();
        // GreenMail stores one message per delivered recipient, so two valid addresses give two
        // messages.
        assertEquals(2, received.length);
        assertEquals("점검 결과", received[0].getSubject());
        assertEquals("본문입니다", received[0].getContent());
        assertEquals("one@example.com, two@example.com", received[0].getHeader("To", ", "));
    }

    @Test
    public void sendTxtEmailAttachesFileUnderGivenName() throws Exception {
        File file = File.createTempFile("attach", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "attached text".getBytes("UTF-8"));
        EmailVO emailVo = new EmailVO("alert@example.com", "one@example.com", null, null, "첨부", "본문",
                new String[] {file.getPath()}, new String[] {"report.txt"});
        emailSender.sendTxtEmail(emailVo);

        Multipart multipart = (Multipart) greenMail.getReceivedMessages()[0].getContent();
        // Part 0 is the text body and part 1 the attachment, so the body is expected before the
        // file.
        assertEquals(2, multipart.getCount());
        assertEquals("본문", multipart.getBodyPart(0).getContent());
        assertEquals("report.txt", multipart.getBodyPart(1).getFileName());
        assertEquals("attached text", multipart.getBodyPart(1).getContent());
    }

    @Test
    public void sendTempletEmailMergesTemplate() throws Exception {
        Map<String, String> values = new HashMap<>();
        values.put("name", "홍길동");
        values.put("content", "포트 스캔 탐지");
        String subject = MailTitleMap.getInstance().getProperty(EmailSender.EmailTemplate.ISD_REPORT.name());
        EmailVO emailVo = new EmailVO("alert@example.com", "one@example.com", null, null,
                EmailSender.EmailTemplate.ISD_REPORT, subject, values);
        String body = emailSender.sendTempletEmail(emailVo);

        assertTrue(body.contains("홍길동 님") && body.contains("포트 스캔 탐지"));
        // sendDate is read from the map after sending. The sender is expected to put the send date
        // into the caller's map and into the body.
        assertTrue(body.contains("발송일시: " + values.get("sendDate")));
        // No $ may remain, so every placeholder in the template must have been filled.
        assertFalse(body.contains("$"));
        MimeMessage received = greenMail.getReceivedMessages()[0];
        assertEquals("[보안알림] 침해탐지 보고", received.getSubject());
        // The string returned must be exactly the body that was sent.
        assertEquals(body, received.getContent());
    }

    @Test
    public void sendTempletEmailUsesFileOfGivenTemplate() throws Exception {
        File folder = Files.createTempDirectory("template").toFile();
        folder.deleteOnExit();
        // The template file is expected to be named after the enum constant plus .html, inside
        // email.template.path.
        File file = new File(folder, "ISD_EVENT.html");
        file.deleteOnExit();
        Files.write(file.toPath(), "<p>$name$ 님, 이벤트</p>".getBytes("UTF-8"));
        // The path is concatenated with the file name, hence the trailing slash.
        ModuleConfigure.getInstance().setProperty("email.template.path", folder.getPath() + "/");
        try {
            Map<String, String> values = new HashMap<>();
            values.put("name", "홍길동");
            EmailVO emailVo = new EmailVO("alert@example.com", "one@example.com", null, null,
                    EmailSender.EmailTemplate.ISD_EVENT, "이벤트", values);
            assertEquals("<p>홍길동 님, 이벤트</p>", emailSender.sendTempletEmail(emailVo));
        } finally {
            // Restored even on failure, so later tests read the default templates.
            ModuleConfigure.getInstance().setProperty("email.template.path", "./template/");
        }
    }

    @Test
    public void insertEmailOffSendsNothing() throws Exception {
        // With insert.email set to N, sendTxtEmail still returns the body, but no mail reaches the
        // server.
        ModuleConfigure.getInstance().setProperty("insert.email", "N");
        try {
            EmailVO emailVo = new EmailVO("alert@example.com", "one@example.com", null, null, "제목", "본문");
            assertEquals("본문", emailSender.sendTxtEmail(emailVo));
            assertEquals(0, greenMail.getReceivedMessages().length);
        } finally {
            ModuleConfigure.getInstance().setProperty("insert.email", "Y");
        }
    }
}
