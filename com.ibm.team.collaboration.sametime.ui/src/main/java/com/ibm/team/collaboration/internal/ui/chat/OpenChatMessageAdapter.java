package com.ibm.team.collaboration.internal.ui.chat;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.messages.DefaultMessageHandler;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.MessageHandlerAdapter;
import com.ibm.collaboration.realtime.messages.im.ImTextConnectionOpenSuccessMessage;
import com.ibm.team.collaboration.internal.ui.SametimeMessages;
import com.ibm.team.collaboration.internal.ui.SametimeUIPlugin;
import com.ibm.team.foundation.common.URIReference;

import java.text.MessageFormat;

/**
 * A message adapter that waits for and handles the message send when a conversation is created.  It
 * then deregisters itself so it no longer processes messages. 
 */
public class OpenChatMessageAdapter extends MessageHandlerAdapter {
	
	 /**
	  * Receives messages only while its adapter is registered. It acts on the conversation-opened
	  * message and ignores every other message.
	  */
	 private static class OpenChatMessageHandler extends DefaultMessageHandler {

	       private OpenChatMessageAdapter fAdapter;
	       private URIReference[] fReferences;

	       OpenChatMessageHandler() {
	       }
	       
	       // Begin MessageHandler
	       public void handleDefaultMessage(Message message) {
	            // not interested
	       }

	       // this message notifies us that a conversation has been opened,
	       // so we can append the references to the chat input
	       public void handleMessage(ImTextConnectionOpenSuccessMessage message) {
	    	   
	    	   // Asks the chat window of the opened conversation to append the rich text built
	    	   // from the references to its input.
	    	   MessageEvent event = 
					new MessageEvent(MessageEventConstants.ImChatWindowEventResponse);
			   event.setProperty("conversationID", //$NON-NLS-1$
					   				  message.getConversationId());
			   
			   event.setProperty("eventType", //$NON-NLS-1$
					                  "appendText"); //$NON-NLS-1$
			   
			   event.setProperty("hasRichText", true); //$NON-NLS-1$
	    	   event.setProperty("text", //$NON-NLS-1$
	    			   createChatInputText());
	    	   
	           // The event is posted before deregistering. Only the first conversation-opened
	           // message after registration is handled, and later ones never reach this handler.
	           MessageProcessor.getInstance().postMessageEvent(event); 
	           
	           // deregister this listener
	           fAdapter.deregister();
	       }
	       
	       /**
	        * Joins one anchor per reference with ", ", e.g. two references give "<a ...>A</a>, <a
	        * ...>B</a>". The result becomes argument {0} of the localized template. An empty array
	        * puts an empty string into the template.
	        */
	       private String createChatInputText() {
	    	   
	    	   StringBuffer buffer = new StringBuffer(64); // setup capacity
	    	   
	    	   // create content for each different URL
	    	   for (int i = 0; i < fReferences.length; i++) {
	    		   
	    		   if (i > 0) {
						buffer.append(", ");	//$NON-NLS-1$
	    		   }
	    		   
	    		   buffer.append("<a href=\"");	//$NON-NLS-1$
	    		   buffer.append(fReferences[i].getURI().toString());
	    		   buffer.append("\" title=\"");	//$NON-NLS-1$
	    		   buffer.append(SametimeUIPlugin.escapeXML(fReferences[i].getDetails()));
	    		   buffer.append("\">");	//$NON-NLS-1$
	    		   buffer.append(SametimeUIPlugin.escapeXML(fReferences[i].getName()));
	    		   buffer.append("</a>");	//$NON-NLS-1$
	    	   }
	    	   
	           return MessageFormat.format(SametimeMessages.OpenChatDropTargetListener_0,
	        		                       new String[] {buffer.toString()});
	       }

	       public void initialize(OpenChatMessageAdapter adapter, URIReference[] references) {
	           fAdapter = adapter;
	           fReferences = references;
	       }
	    }

		/**
		 * The handler is created inside the super call and given this adapter afterwards, because
		 * "this" cannot be passed in a super call. Registration comes last so the references are
		 * set before any message arrives.
		 */
		public OpenChatMessageAdapter(URIReference[] references) {
	        super(new OpenChatMessageHandler());
	        ((OpenChatMessageHandler)m_handler).initialize(this, references);
	        this.registerEvents();
		}
	    	
		/**
		 * After this call no further messages reach the handler.
		 */
		public void deregister() {
	        this.deRegisterEvents();       
	    }
	
}
