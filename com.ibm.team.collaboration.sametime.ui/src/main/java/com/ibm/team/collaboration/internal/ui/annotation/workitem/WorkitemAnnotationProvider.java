package com.ibm.team.collaboration.internal.ui.annotation.workitem;

import com.ibm.team.collaboration.common.uri.CollaborationUriUtilities;
import com.ibm.team.collaboration.internal.ui.SametimeMessages;
import com.ibm.team.collaboration.internal.ui.annotation.AbstractAnnotationProvider;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Assert;

/**
 * This class is designed to allow the user to annotate work items in a chat channel
 * that are in Jazz.  This class relies upon the format (WorkItemType WorkItemNumber) 
 * to determine if text is annotatable, with whitespace between the type and the number.<br>
 * <br>
 * The array WORKITEM_TYPES identifies which work item types are recognized.  If the text
 * does not start with one of these types, regardless of the work item number, it will 
 * not trigger an event.
 */
public final class WorkitemAnnotationProvider extends AbstractAnnotationProvider {
	
    /**
     * The whole text must be one non-space word, then whitespace, then digits only, as in "defect
     * 123". Group 1 is the type and group 3 is the number.
     */
    private static final Pattern WORKITEM_REFERENCE_PATTERN = 	
        Pattern.compile("(\\S+)(\\s+)(\\d+)"); 
	
    /**
     * The type names come from message strings and are compared case-insensitively with the first
     * word of the text.
     */
    private static final String [] WORKITEM_TYPES = {
		SametimeMessages.WorkitemAnnotationProvider_1,
		SametimeMessages.WorkitemAnnotationProvider_2,
		SametimeMessages.WorkitemAnnotationProvider_3,
		SametimeMessages.WorkitemAnnotationProvider_4,
		SametimeMessages.WorkitemAnnotationProvider_5
	};
	
	
	public WorkitemAnnotationProvider() {
		super(WorkitemActivationListener.getInstance());
	}
	
	/* This parsing parses the work item to be used in the link.  If the parsing is okay, it will return a new 
	 * AnnotationParseResult containing the requested information.  If the parsing fails, it will 
	 * return a null value.
	 */
	protected AnnotationParseResult parseInput(String inText) {
        // insure we recieve a valid string for parsing.     
        Assert.isNotNull(inText);        
        Matcher matcher = WORKITEM_REFERENCE_PATTERN.matcher(inText);
        
        // only text in the form "type number" can be annotated
        if (matcher.matches()) {
            String strHead = matcher.group(1);
            String strTail = matcher.group(3);
            // error check:  If either argument is null, then return a null value;
            if (strHead == null  || strTail ==null){
            	return null;
            }
            
            // check to see if the text contains one of the work item types as specified in WORKITEM_TYPES
             for (int i = 0; i < WORKITEM_TYPES.length; i++) {               	
				// The first type in the array that matches decides the result, so repeated entries
				// make no difference.
				if (WORKITEM_TYPES[i].equalsIgnoreCase(strHead)){
	            	// if the work type is legit, then continue to the next step, which is to ensure
	            	// the work item number is legal.
	            	try{
	            		// Digits too large for an int throw NumberFormatException, as with "task
	            		// 99999999999", so no result is returned. The display text always joins
	            		// the type and number with one space: "Task\t 42" becomes "Task 42".
	            		int id = Integer.parseInt(strTail);
	            		if (id < 0){continue;} // a negative work item number is skipped
	            		else {
	            			// the format of the work item type is legit, return the formated string result.
	            			return new AnnotationParseResult(CollaborationUriUtilities.createWorkItemURI(getRepositoryURI(), id), strHead + " " + strTail, inText);
	            		}
	            	}catch(NumberFormatException err){
	            		// the work number is not a valid number; try the remaining types
	            	}
				}
			}
             return null;
        }
        
        return null; // if the result of the regex is false, return a null value;

	}
}
