/*
 * Example caller of this library, doing what the rest of the alert service does: checks an IP
 * against the trusted ranges and the CDN, queues an SMS and an MMS, and sends a plain and a
 * templated mail. Run it with scripts/example.sh <ip> <phone> <mail>.
 */

import com.akamai.edgegrid.signer.ClientCredential;
import com.vellevel.alert.database.SMSJdbcObj;
import com.vellevel.alert.database.TrustRef;
import com.vellevel.alert.helper.CDNIpRange;
import com.vellevel.alert.helper.CompanyIpRange;
import com.vellevel.alert.scheduler.RefReloadTimer;
import com.vellevel.alert.sender.EmailSender;
import com.vellevel.alert.sender.EmailSenderImpl;
import com.vellevel.alert.sender.EmailVO;
import com.vellevel.alert.sender.SmsSender;
import com.vellevel.alert.sender.SmsSenderImpl;
import com.vellevel.alert.util.AuthConfigure;
import com.vellevel.alert.util.MailTitleMap;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * Needs three arguments, in order: the IP to check, the phone number and the mail address. With
 * fewer, args[] throws ArrayIndexOutOfBoundsException before any work is done.
 */
public class AlertExample {

    public static void main(String[] args) throws Exception {
        String ip = args[0];
        String phone = args[1];
        String mail = args[2];

        // init() loads the trusted ranges at once. Without it, the list stays empty until the
        // first timer reload a minute later.
        TrustRef trustRef = new TrustRef();
        trustRef.init();
        // Timer(String) starts a non-daemon thread, so the JVM cannot exit until timer.cancel()
        // runs at the end of main.
        Timer timer = new Timer("RefReloadTimer");
        // Reloads the ranges every 60000 ms, and the first reload comes 60000 ms after scheduling,
        // so init() above covers the first minute.
        timer.schedule(new RefReloadTimer(trustRef), 60000, 60000);
        System.out.println("CompanyIpRange.isTrustIP: " + CompanyIpRange.isTrustIP(trustRef.getIpRanges(), ip));

        AuthConfigure auth = AuthConfigure.getInstance();
        // The EdgeGrid credential is assembled from four AuthConfigure properties: client_token,
        // access_token, client_secret and host. The same credential is used for both lookups
        // below.
        ClientCredential credential = ClientCredential.builder()
                .clientToken(auth.getProperty("client_token"))
                .accessToken(auth.getProperty("access_token"))
                .clientSecret(auth.getProperty("client_secret"))
                .host(auth.getProperty("host"))
                .build();
        System.out.println("CDNIpRange.isTrustIPv1: " + CDNIpRange.isTrustIPv1(ip, credential));
        System.out.println("CDNIpRange.isTrustIPv2: " + CDNIpRange.isTrustIPv2(ip, credential));

        SmsSender smsSender = new SmsSenderImpl();
        System.out.println("SmsSender.sendSMS: " + smsSender.sendSMS(phone, ip + " 에서 접속이 탐지되었습니다."));
        System.out.println("SmsSender.sendMMS: " + smsSender.sendMMS(phone, "보안알림", ip + " 에서 접속이 탐지되었습니다."));

        EmailSender emailSender = new EmailSenderImpl();
        System.out.println("EmailSender.sendTxtEmail: " + emailSender.sendTxtEmail(new EmailVO(
                "alert@example.com", mail, null, null, "접속 탐지", ip + " 에서 접속이 탐지되었습니다.")));
        // The keys name and content fill the $name$ and $content$ placeholders of the template.
        Map<String, String> values = new HashMap<>();
        values.put("name", mail);
        values.put("content", ip + " 에서 접속이 탐지되었습니다.");
        // The subject is looked up in MailTitleMap under the template's enum name, here
        // ISD_REPORT.
        System.out.println("EmailSender.sendTempletEmail: " + emailSender.sendTempletEmail(new EmailVO(
                "alert@example.com", mail, null, null, EmailSender.EmailTemplate.ISD_REPORT,
                MailTitleMap.getInstance().getProperty(EmailSender.EmailTemplate.ISD_REPORT.name()), values)));

        // Closes the connection held by the SMSJdbcObj singleton, which TrustRef and SmsSenderImpl
        // both use.
        SMSJdbcObj.getInstance().closeConnection();
        timer.cancel();
    }
}
