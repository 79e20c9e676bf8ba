/*
 * Stand-in for the part of WMA (JSR 120) that unnamed.SmsSender calls (see MessageConnection):
 * sending always fails, so SMS is always unpaid.
 */
package javax.wireless.messaging;

public interface Message {

  void setAddress(String address);
}
