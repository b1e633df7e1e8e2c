/*
 * Sends mail described by an EmailVO. In EmailSenderImpl both methods return the body text used.
 */
package com.vellevel.alert.sender;

public interface EmailSender {

    /**
     * Each constant's name plus ".html" is the template file name that EmailSenderImpl loads.
     */
    enum EmailTemplate {
        ISD_REPORT,
        ISD_WRONG,
        ISD_EVENT,
        SVC_ORDER_APPROVAL,
        SVC_ACCOUNT_APPROVAL,
        SVC_ACCOUNT_NEW,
        SVC_ACCOUNT_INIT,
        TICKET_MAIL,
        SECINFO_MAIL, 
    	SECINFO_MAIL_PEACEINFO,
    	SECINFO_MAIL_ATTITUDEINFO,
        SECINFO_MAIL_VIRUSINFO,
        WEBCRS_POLICY_MAIL
    }

    String sendTxtEmail(EmailVO emailVo) throws Exception ;

	String sendTempletEmail(EmailVO emailVo) throws Exception ;
}
