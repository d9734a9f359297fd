package com.ibm.team.collaboration.internal.ui.annotation.reference;

import com.ibm.collaboration.realtime.annotate.IAnnotationProperties;
import com.ibm.team.collaboration.internal.ui.SametimeMessages;
import com.ibm.team.collaboration.internal.ui.annotation.AbstractAnnotationProvider;

import org.eclipse.core.runtime.Assert;

/**
 * Annotation provider for generic references. Annotation providers examine
 * text from the Sametime interface and, if the text matches their template,
 * create a link for it. This provider does not annotate any text.
 */
public final class ReferenceAnnotationProvider extends AbstractAnnotationProvider {

	/**
	 * Uses the shared reference activation listener.
	 */
    public ReferenceAnnotationProvider() {
        // Every reference provider passes the same listener instance, so activation handling is
        // shared by all of them rather than held per provider.
        super(ReferenceActivationListener.getInstance());
    }

    /**
     * Returns the pattern used for the tool tip text.
     */
    protected String getToolTipPattern() {        
        return SametimeMessages.AbstractAnnotationProvider_0;
    }

    /**
     * The criteria used to determine if a trigger text can be annotated. 
     * This method always returns false for the Reference example because there
     * is no appropriate mechanism for determining if a reference is annotatable
     * in the generic sense.
     */
    public boolean isAnnotatable(IAnnotationProperties inProperties) {
        // A null argument fails this assertion before the constant answer is returned.
        Assert.isNotNull(inProperties);
        return false;
    }

    /**
     * Contract to parse the input text and unwrap the title and URL from it.
     * The Reference example never produces a result.
     */
    protected AnnotationParseResult parseInput(String inText) {
        Assert.isNotNull(inText);
        // Null means no match, so this provider's parsing never yields a link.
        return null;
    }
}
