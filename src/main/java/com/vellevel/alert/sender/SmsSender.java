/*
 * Queues SMS or MMS messages for a receiver number and returns a count.
 */
package com.vellevel.alert.sender;

public interface SmsSender {

    long sendSMS(String reciver, String message);

    long sendMMS(String reciver, String title, String message);
}
