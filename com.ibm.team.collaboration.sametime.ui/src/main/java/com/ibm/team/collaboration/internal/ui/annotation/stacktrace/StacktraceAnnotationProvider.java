/*
 * Recognizes text shaped like a stack-trace frame, such as "a.B.c(B.java:12)", and turns it into
 * an annotation linked to a stack-trace element URI built from the whole text. parseInput accepts
 * or rejects the text, and createAnnotation narrows the linked range to the part inside the
 * parentheses. createLinkTitle and getToolTip both build a file-and-line label with
 * getLineNumberLabel, from the parse input and the annotated text respectively.
 */
package com.ibm.team.collaboration.internal.ui.annotation.stacktrace;

import com.ibm.collaboration.realtime.annotate.IAnnotationProperties;
import com.ibm.team.collaboration.common.uri.CollaborationUriUtilities;
import com.ibm.team.collaboration.internal.ui.SametimeMessages;
import com.ibm.team.collaboration.internal.ui.annotation.AbstractAnnotationProvider;
import com.ibm.team.collaboration.internal.ui.annotation.ArtifactAnnotationRange;

import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Assert;

/**
 * Annotation provider for stacktrace lines.
 */
public final class StacktraceAnnotationProvider extends AbstractAnnotationProvider {

    /**
     * The whole text must match: group 1 is any run of non-space characters (possibly empty),
     * followed by parentheses around group 2, which is non-space text ending in "java:" and word
     * characters; for "a.B.c(B.java:12)" group 2 is "B.java:12".
     */
    private static final Pattern STACKTRACE_LINE_PATTERN =
        Pattern.compile("(\\S*)\\((\\S+.java:\\w+)\\)");
    
    private static String getLineNumberLabel(String inDisplayText) {
        Assert.isNotNull(inDisplayText);
        String label = "";
        // Formats the text between the first '(' and the next ':' and the text between that ':'
        // and the next ')'; "a.B.c(B.java:12)" passes "B.java" and "12" to the message pattern.
        int paren_offset = inDisplayText.indexOf('(');
        // A '(' at index 0 or no '(' at all, no ':' after it, or no ')' after the colon each leave
        // the label empty.
        if (paren_offset > 0) {
            int colon_offset = inDisplayText.indexOf(':', paren_offset);
            if (colon_offset > paren_offset) {
                int paren_offset2 = inDisplayText.indexOf(')', colon_offset);
                if (paren_offset2 > 0) {
                    label = MessageFormat.format(SametimeMessages.StacktraceAnnotationProvider_0, new Object[] {
                        inDisplayText.substring(paren_offset + 1, colon_offset),
                        inDisplayText.substring(colon_offset + 1, paren_offset2)
                    });
                }
            }
        }
        return label;
    }
    
    public StacktraceAnnotationProvider() {
        super(StacktraceActivationListener.getInstance());
    }
    
    public boolean canAnnotateMultipleWords() {
        return false;
    }
    
    /*
     * Restricts the annotated range to the text between the parentheses.
     */
    protected ArtifactAnnotationRange createAnnotation(AnnotationParseResult inParseResult) {
        ArtifactAnnotationRange annotation = super.createAnnotation(inParseResult);
        // For "a.B.c(B.java:12)" the '(' is at 5, so prefixOffset 6 skips "a.B.c(" and
        // postfixOffset 1 skips the closing ")"; without a '(' past index 0 the range from the
        // superclass is kept unchanged.
        int paren_offset = inParseResult.inputText.indexOf('(');
        if (paren_offset > 0) {
            annotation.prefixOffset = paren_offset + 1;
            annotation.postfixOffset = 1;
        }
        return annotation;
    }
    
    protected String createLinkTitle(AnnotationParseResult inParseResult) {
        Assert.isNotNull(inParseResult);
        return getLineNumberLabel(inParseResult.inputText);
    }

    public String getToolTip(IAnnotationProperties inProperties) {
        Assert.isNotNull(inProperties);
        // Uses the annotated text from the properties, so the tool tip shows the same label as the
        // link title for that text.
        return MessageFormat.format(getToolTipPattern(),
            new Object[] { getLineNumberLabel(inProperties.getAnnotatedText()) });
    }

    protected AnnotationParseResult parseInput(String inText) {
        Assert.isNotNull(inText);
        Matcher matcher = STACKTRACE_LINE_PATTERN.matcher(inText);
        // matches() needs the entire input to fit the pattern, so trailing text or spaces make the
        // input unannotatable and null is returned.
        if (matcher.matches()) {
            return new AnnotationParseResult(
                CollaborationUriUtilities.createStacktraceElementURI(inText),
                matcher.group(2),
                inText);
        }
        return null;
    }
}
