/*
 * Stand-in for the chat client's (the host's) annotation framework: the annotations of one chat
 * input. Each time a word ends it asks every provider whether the input can be annotated, shows
 * what they register, drops what is edited away, shows tooltips and passes clicks on. Links of
 * its own, appended as rich text, have no provider, and no provider annotates over them.
 */
package com.ibm.collaboration.realtime.annotate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

public class AnnotationManager {

	private static final String EXTENSION_POINT = "com.ibm.collaboration.realtime.core.annotationProviders"; //$NON-NLS-1$
	private static final Pattern WORD = Pattern.compile("\\S+"); //$NON-NLS-1$

	public static AnnotationManager getAnnotationManager(StyledText text) {
		return text == null ? null : (AnnotationManager) text.getData(AnnotationManager.class.getName());
	}

	private final StyledText fText;
	private final Map<Class<?>, AnnotationProvider> fProviders = new LinkedHashMap<>();
	private final List<AnnotationItem> fItems = new ArrayList<>();
	private boolean fModifyEnabled = true;
	private boolean fWordEnded = false;

	/**
	 * Gives the chat input its manager, with one provider from each registered lifecycle manager.
	 */
	public AnnotationManager(StyledText text) {
		fText = text;
		text.setData(AnnotationManager.class.getName(), this);
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
			try {
				AbstractLifecycleManager manager = (AbstractLifecycleManager) element.createExecutableExtension("class"); //$NON-NLS-1$
				fProviders.put(manager.fProviderClass, (AnnotationProvider) manager.constructInstance());
			} catch (CoreException e) {
				Platform.getLog(AnnotationManager.class).log(e.getStatus());
			}
		}
		text.addVerifyListener(e -> {
			fItems.removeIf(item -> {
				StyleRange range = item.fStyle;
				if (e.end <= range.start) {
					range.start += e.text.length() - (e.end - e.start);
					return false;
				}
				return e.start < range.start + range.length;
			});
			fWordEnded = fModifyEnabled && (e.text.length() > 1 || e.text.isBlank() && !e.text.isEmpty());
		});
		text.addModifyListener(e -> {
			if (fWordEnded) {
				annotate();
			}
		});
		text.addVerifyKeyListener(e -> {
			if (e.character == SWT.CR) {
				annotate();
			}
		});
		text.addListener(SWT.MouseMove, e -> {
			AnnotationItem item = getAnnotationAtOffset(fText.getOffsetAtPoint(new Point(e.x, e.y)));
			fText.setToolTipText(item == null || item.getAnnotationProvider() == null ? null : item.getAnnotationProvider().getToolTip(item));
		});
		text.addListener(SWT.MouseUp, e -> {
			AnnotationItem item = e.button == 1 ? getAnnotationAtOffset(fText.getOffsetAtPoint(new Point(e.x, e.y))) : null;
			if (item != null && item.getAnnotationProvider() != null) {
				item.getAnnotationProvider().getActivationListener().activated(new ActivationEvent(fText, item));
			}
		});
		text.addDisposeListener(e -> fProviders.values().forEach(ILifecycleManaged::dispose));
	}

	StyledText getStyledText() {
		return fText;
	}

	/**
	 * Asks each provider about the input: the whole of it, or each word with its begin index.
	 */
	void annotate() {
		String text = fText.getText();
		for (AnnotationProvider provider : fProviders.values()) {
			if (provider.canAnnotateMultipleWords()) {
				provider.isAnnotatable(new AnnotationItem(this, null, null, text, 0));
			} else {
				Matcher word = WORD.matcher(text);
				while (word.find()) {
					provider.isAnnotatable(new AnnotationItem(this, null, null, word.group(), word.start()));
				}
			}
		}
	}

	/**
	 * Keeps an annotation that its provider handles and that overlaps no link of the input's own,
	 * in place of those it overlaps, and shows it.
	 */
	void record(AnnotationItem item) {
		AnnotatedRange range = item.fStyle;
		Predicate<AnnotationItem> overlaps = old -> old.fStyle.start < range.start + range.length && range.start < old.fStyle.start + old.fStyle.length;
		if (item.getAnnotationProvider().handles(range) && fItems.stream().noneMatch(old -> old.getAnnotationProvider() == null && overlaps.test(old))) {
			fItems.removeIf(overlaps);
			fItems.add(item);
			fText.setStyleRange((StyleRange) range.clone());
		}
	}

	/**
	 * The annotations in the order of their text.
	 */
	public List<AnnotationItem> getAnnotations() {
		fItems.sort(Comparator.comparingInt(item -> item.fStyle.start));
		return fItems;
	}

	public AnnotationItem getAnnotationAtOffset(int offset) {
		for (AnnotationItem item : fItems) {
			if (item.fStyle.start <= offset && offset < item.fStyle.start + item.fStyle.length) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Until enableModify(), edits ask no provider.
	 */
	public void disableModify() {
		fModifyEnabled = false;
	}

	public void enableModify() {
		fModifyEnabled = true;
	}

	/**
	 * Appends the text as a link of the input's own, blue and bold like the providers' links, and
	 * sent as the HTML.
	 */
	public void appendLink(String text, String html) {
		AnnotatedRange range = new AnnotatedRange();
		range.start = fText.getCharCount();
		range.length = text.length();
		range.foreground = fText.getDisplay().getSystemColor(SWT.COLOR_BLUE);
		range.fontStyle = SWT.BOLD;
		range.replacementText = html;
		fText.append(text);
		fItems.add(new AnnotationItem(this, null, range, text, range.start));
		fText.setStyleRange((StyleRange) range.clone());
	}

	/**
	 * Inserts the text at the caret as an annotation of this input's provider of that class.
	 */
	public void insertAnnotation(Class<?> providerClass, String text, AnnotatedRange range) {
		int offset = fText.getSelection().x;
		fText.insert(text);
		range.start = 0;
		range.length = text.length();
		new AnnotationItem(this, null, null, text, offset).registerAnnotationProvider(fProviders.get(providerClass), range, null, text);
	}
}
