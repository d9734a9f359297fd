/*
 * Answers an Eclipse expression property test: true when the receiver is a DOM node whose owner
 * document holds at least one div element with the class attribute "messageBlock", otherwise
 * false. The property name, arguments and expected value are ignored.
 */
package com.ibm.team.collaboration.internal.ui.expression;

import org.eclipse.core.expressions.PropertyTester;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ChatTranscriptPropertyTester extends PropertyTester {
  public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
    if (receiver instanceof Node) {
      Node testedNode = (Node) receiver;
      // Find the owner document
      Document transcriptDocument = testedNode.getOwnerDocument();
      // Locate a div element with the "messageBlock" class
      NodeList ndList = transcriptDocument.getElementsByTagName("div");
      for (int i = 0; i < ndList.getLength(); i++) {
        Node nd = ndList.item(i);
        NamedNodeMap atts = nd.getAttributes();
        if (atts != null) {
          Node item = atts.getNamedItem("class");
          if (item instanceof Attr) {
            Attr classAtt = (Attr) item;
            String val = classAtt.getValue();
            // The whole attribute value must equal "messageBlock", so a div with class
            // "messageBlock note" does not count.
            if (val != null && val.equals("messageBlock")) {
              return true;
            }
          }
        }
      }
    }
    return false;
  }
}
