/*
 * Base for providers that turn chat text into artifact hyperlinks. isAnnotatable asks the
 * subclass's parseInput to recognize a piece of text. On a match, createAnnotation builds an
 * ArtifactAnnotationRange whose replacement text is an HTML anchor with an escaped title and
 * label, and the range is registered with the annotation properties. Text already annotated by
 * ReferenceAnnotationProvider is left alone. getToolTip later formats the stored details into a
 * message chosen by whether any team repository is known.
 */
package com.ibm.team.collaboration.internal.ui.annotation;

import com.ibm.collaboration.realtime.annotate.AnnotatedRange;
import com.ibm.collaboration.realtime.annotate.AnnotationItem;
import com.ibm.collaboration.realtime.annotate.AnnotationManager;
import com.ibm.collaboration.realtime.annotate.AnnotationProvider;
import com.ibm.collaboration.realtime.annotate.IActivationListener;
import com.ibm.collaboration.realtime.annotate.IAnnotationProperties;
import com.ibm.team.collaboration.internal.ui.SametimeMessages;
import com.ibm.team.collaboration.internal.ui.annotation.reference.ReferenceAnnotationProvider;
import com.ibm.team.collaboration.repository.TeamRepositoryService;

import java.net.URI;
import java.text.BreakIterator;
import java.text.MessageFormat;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.Display;

public abstract class AbstractAnnotationProvider extends AnnotationProvider {

	/**
	 * Immutable result of parseInput; the constructor asserts that none of the three values is
	 * null.
	 */
	public static final class AnnotationParseResult {
		
		public final String artifactURL;
		public final String replacementText;
		public final String inputText;
		
		public AnnotationParseResult(String artifactURL, String replacementText, String inputText) {
			Assert.isNotNull(artifactURL);
			Assert.isNotNull(replacementText);
			Assert.isNotNull(inputText);
			
			this.artifactURL= artifactURL;
			this.replacementText= replacementText;
			this.inputText= inputText;
		}
	}
	
	/**
	 * Escapes <, >, " and &. It walks backwards so that each replacement, which lengthens the
	 * buffer, leaves the indices of the characters still to be visited unchanged. An '&' that was
	 * inserted is never escaped again, because the switch reads the original chars. Example:
	 * "a<b&c" becomes "a&lt;b&amp;c".
	 */
	public static String encodeHTML(String text) {
		Assert.isNotNull(text);
		
		StringBuffer buffer= new StringBuffer(text);
		
		char[] chars= text.toCharArray();
		for (int i= chars.length - 1; i >= 0; i--) {
			switch (chars[i]) {
				case '<':
					buffer.replace(i, i + 1, "&lt;"); //$NON-NLS-1$
					break;
				case '>':
					buffer.replace(i, i + 1, "&gt;"); //$NON-NLS-1$
					break;
				case '"':
					buffer.replace(i, i + 1, "&quot;"); //$NON-NLS-1$
					break;
				case '&':
					buffer.replace(i, i + 1, "&amp;"); //$NON-NLS-1$
					break;
			}
		}
		
		return buffer.toString();
	}

	
	
	/**
	 * Returns the first known team repository, or null when there is none.
	 */
	protected static URI getRepositoryURI() {
		URI uri = null;
		
		URI[] repositories= TeamRepositoryService.getTeamRepositories();
		if (repositories.length > 0) {
			uri= repositories[0];
		}
		return uri;
	}

	
	
	/**
	 * Mutates the given range to blue bold text without underline and returns the same object, so
	 * it can wrap a constructor call; the color is a system color the range does not own.
	 */
	public static ArtifactAnnotationRange setupAnnotationRange(ArtifactAnnotationRange result) {
		Assert.isNotNull(result);
		
		result.foreground= Display.getDefault().getSystemColor(SWT.COLOR_BLUE);
		result.fontStyle= SWT.BOLD;
		result.underline= false;
		return result;
	}
	
	
	protected AbstractAnnotationProvider(IActivationListener activationListener) {
		super(activationListener);
		// Registers both the base range type and ArtifactAnnotationRange as types this provider
		// handles.
		setHandledRangeTypes(new String[] {AnnotatedRange.class.getName(), ArtifactAnnotationRange.class.getName()});
	}

	/**
	 * Returning true sends isAnnotatable down its word-pair scan; a subclass returning false gets
	 * the whole-text path instead.
	 */
	public boolean canAnnotateMultipleWords() {
		return true;
	}
	
	public boolean isChangeOnToken() {
		return false;
	}
	
	/**
	 * Builds an HTML anchor. For example, URL "u" with replacement text "x<y" gives <a href="u"
	 * title="x&lt;y" class="link">x&lt;y</a>. The start and length set here cover the whole input;
	 * the multi-word path overwrites them.
	 */
	protected ArtifactAnnotationRange createAnnotation(AnnotationParseResult parseResult) {
			Assert.isNotNull(parseResult);

			ArtifactAnnotationRange annotationRange = AbstractAnnotationProvider.setupAnnotationRange(new ArtifactAnnotationRange());
			annotationRange.start = 0;
			annotationRange.length = parseResult.inputText.length();
			annotationRange.artifactURL= parseResult.artifactURL;
			
			StringBuffer replacementText= new StringBuffer(64);
			
			replacementText.append("<a href=\""); //$NON-NLS-1$
			replacementText.append(parseResult.artifactURL);
			replacementText.append("\" title=\""); //$NON-NLS-1$
			// details is kept on the range because getToolTip formats it later.
			annotationRange.details= createLinkTitle(parseResult);
			replacementText.append(encodeHTML(annotationRange.details));
			replacementText.append("\" class=\"link\">");  //$NON-NLS-1$

			replacementText.append(encodeHTML(parseResult.replacementText));
			replacementText.append("</a>"); //$NON-NLS-1$

			annotationRange.replacementText= replacementText.toString();
			return annotationRange;	
	}

	
	/**
	 * The default title, and so the tooltip detail, is the link's replacement text; subclasses may
	 * override it to show more.
	 */
	protected String createLinkTitle(AnnotationParseResult parseResult) {
		Assert.isNotNull(parseResult);
		
		return parseResult.replacementText;
	}

	public void dispose() {
		// nothing
	}

	
	public String getToolTip(IAnnotationProperties annotationProperties) {
		Assert.isNotNull(annotationProperties);
		
		StyleRange style = annotationProperties.getStyle();	
		if (style instanceof ArtifactAnnotationRange) {
			ArtifactAnnotationRange annotation= (ArtifactAnnotationRange) style; 

			// MessageFormat fills the pattern with details as its only argument.
			return MessageFormat.format(getToolTipPattern(), annotation.details);
		}
		// Other range types get no tooltip.
		return null;
		
	}


	protected String getToolTipPattern() {
		URI[] uris = TeamRepositoryService.getTeamRepositories();
		// The message depends on whether any repository is known; a null array counts as none.
		if ((uris != null) && (uris.length > 0)) {
			return SametimeMessages.AbstractAnnotationProvider_0;
		}
		return SametimeMessages.AbstractAnnotationProvider_1;
	}

	
	public boolean isAnnotatable(IAnnotationProperties properties) {
		Assert.isNotNull(properties);
		
		// Without an annotation manager for the text widget nothing can be annotated, so the
		// method falls through to false.
		AnnotationManager manager= AnnotationManager.getAnnotationManager(properties.getStyledText());
		if (manager != null) {
			String text= properties.getAnnotatedText();
			if (canAnnotateMultipleWords()) {
				boolean result= false;
				// Boundaries are read two at a time so each candidate spans a word, its separator
				// and the next word. For "ab cd ef" the boundaries are 0,2,3,5,6,8: the first
				// next() moves to 2, the loop tries 0..5 "ab cd" and then 3..8 "cd ef", and it
				// stops when next() returns DONE (-1).
				BreakIterator boundary= BreakIterator.getWordInstance();
				boundary.setText(text);
				int start= boundary.first();
				boundary.next();
				int end= 0;
				int tokenEnd= 0;
				
				while (tokenEnd != -1) {
					end= boundary.next();
					tokenEnd= boundary.next();
					if (tokenEnd != -1) {
						AnnotationItem item= manager.getAnnotationAtOffset(start);
						// Offsets already taken by ReferenceAnnotationProvider are skipped so two
						// providers do not claim the same text.
						if (item == null || !(ReferenceAnnotationProvider.class.isInstance(item.getAnnotationProvider()))) {
							String replacementText= text.substring(start, tokenEnd);
							AnnotationParseResult parseResult= parseInput(replacementText);
							if (parseResult != null) {
								ArtifactAnnotationRange annotationRange= createAnnotation(parseResult);
								if (annotationRange != null) {
									// Overwrites the whole-input start and length set by
									// createAnnotation with the candidate's place in the text.
									annotationRange.start= start;
									annotationRange.length= replacementText.length();
									properties.registerAnnotationProvider(this, annotationRange, properties);
									result= true;
								}
							}
						}
						// Moving start to end, the start of the second word, makes consecutive
						// candidates overlap by one word; this happens whether or not the
						// candidate matched.
						start= end;
					}
				}
				// True if at least one candidate was registered.
				return result;
			}
			// Whole-text path: the entire annotated text is parsed as one candidate, and the
			// existing-annotation check uses the properties' begin index.
			AnnotationParseResult parseResult= parseInput(text);
			if (parseResult != null) {
				ArtifactAnnotationRange annotationRange= createAnnotation(parseResult);
				if (annotationRange != null) {
					AnnotationItem item= manager.getAnnotationAtOffset(properties.getBeginIndex());
					if (item == null || !(ReferenceAnnotationProvider.class.isInstance(item.getAnnotationProvider()))) {
						// prefixOffset and postfixOffset stay 0 unless the range was given other
						// values before this point.
						properties.setOffsetModifier(annotationRange.prefixOffset, annotationRange.postfixOffset);
						properties.registerAnnotationProvider(this, annotationRange, properties, parseResult.inputText);
						return true;
					}
				}
			}
		} 
		return false;
	}

	
	/**
	 * Return null when the input holds no recognizable artifact; isAnnotatable then registers
	 * nothing for it.
	 */
	protected abstract AnnotationParseResult parseInput(String input);
}
