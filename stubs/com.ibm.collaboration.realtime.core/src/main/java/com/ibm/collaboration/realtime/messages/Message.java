/*
 * Stand-in for the chat client's (the host's) message bus: a message.
 */
package com.ibm.collaboration.realtime.messages;

public class Message {
}
