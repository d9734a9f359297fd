package com.ibm.team.collaboration.internal.ui.expression;

import java.util.regex.Pattern;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.Assert;
import org.w3c.dom.Node;
import org.w3c.dom.html.HTMLAnchorElement;

/**
 * This class tests the pattern of an URL within a context menu. The tested
 * property is "matchesURL"; the expected value is a regular expression,
 * optionally enclosed in quotes, that is matched against the href of the
 * enclosing anchor element.
 */
public final class URLPatternPropertyTester extends PropertyTester {

  /*
   * The name of the supported test property.
   */
  private static final String MATCHES_URL_PROPERTY = "matchesURL"; //$NON-NLS-1$

  /**
   * Finds the href element to test.
   * 
   * @param testedNode
   *            the node that receives the popup menu.
   * @return the href element to test.
   */
  private HTMLAnchorElement findAnchorElement(Node testedNode) {
    // Throws on null; the recursion below passes only non-null parents.
    Assert.isNotNull(testedNode);
    if (testedNode instanceof HTMLAnchorElement) {
      return (HTMLAnchorElement) testedNode;
    }

    // Walks up the ancestors so a click on text inside a link still finds its anchor; returns null
    // at the root.
    Node parent = testedNode.getParentNode();
    if (parent != null) {
      return findAnchorElement(parent);
    } else {
      return null;
    }
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.core.expressions.PropertyTester#test(java.lang.Object,
   * java.lang.String, java.lang.Object[], java.lang.Object)
   */
  public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
    if (receiver instanceof Node) {
      if (MATCHES_URL_PROPERTY.equals(property)) {
        if (expectedValue instanceof String) {
          Node testedNode = (Node) receiver;
          HTMLAnchorElement anchor = findAnchorElement(testedNode);
          if (anchor != null) {
            StringBuffer buffer = new StringBuffer((String) expectedValue);
            int length = buffer.length();
            // Values of two characters or fewer always give false, even unquoted ones.
            if (length > 2) {
              if (buffer.charAt(length - 1) == '\"') {
                buffer.deleteCharAt(length - 1);
              }
              if (buffer.charAt(0) == '\"') {
                buffer.deleteCharAt(0);
              }
              // The pattern must match the whole href; an invalid pattern throws
              // PatternSyntaxException.
              return Pattern.matches(buffer.toString(), anchor.getHref());
            }
          }
        }
      }
    }
    return false;
  }
}
