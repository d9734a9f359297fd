/*
 * Stand-in for the chat client's (the host's) drag and drop: gives a control a drop target with
 * the transfers of all registered transfer providers, and hands each drag event to the registered
 * drop target listeners whose context class the control is and that were enabled for the drag
 * when it entered: SWT's later events, the leave among them, may carry no data types.
 */
package com.ibm.collaboration.realtime.ui.dnd;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;

public final class ContributedDropTarget implements DropTargetListener {

	private static final String PREFIX = "com.ibm.collaboration.realtime.core."; //$NON-NLS-1$

	private static List<Object> create(String extensionPoint) {
		List<Object> result = new ArrayList<>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(PREFIX + extensionPoint)) {
			try {
				result.add(element.createExecutableExtension("class")); //$NON-NLS-1$
			} catch (CoreException e) {
				Platform.getLog(ContributedDropTarget.class).log(e.getStatus());
			}
		}
		return result;
	}

	public static void install(Control control) {
		DropTarget target = new DropTarget(control, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK | DND.DROP_DEFAULT);
		target.setTransfer(create("transferProviders").stream().map(provider -> ((TransferProvider) provider).createTransfer()).toArray(Transfer[]::new)); //$NON-NLS-1$
		target.addDropListener(new ContributedDropTarget(control));
	}

	private final Control fControl;
	private final List<Object> fListeners = create("dropTargetListeners"); //$NON-NLS-1$
	private final List<ContributedDropTargetListener> fEnabled = new ArrayList<>();

	private ContributedDropTarget(Control control) {
		fControl = control;
	}

	private void forward(DropTargetEvent event, BiConsumer<ContributedDropTargetListener, DropTargetEvent> call) {
		for (ContributedDropTargetListener listener : fEnabled) {
			call.accept(listener, event);
		}
	}

	/**
	 * Decides the listeners that get this drag's events.
	 */
	public void dragEnter(DropTargetEvent event) {
		fEnabled.clear();
		for (Object object : fListeners) {
			ContributedDropTargetListener listener = (ContributedDropTargetListener) object;
			if (listener.getPreferredContextClass().isInstance(fControl) && listener.isEnabled(event)) {
				listener.setContext(new TransferOperationContext(fControl));
				fEnabled.add(listener);
			}
		}
		forward(event, DropTargetListener::dragEnter);
	}

	public void dragLeave(DropTargetEvent event) {
		forward(event, DropTargetListener::dragLeave);
	}

	public void dragOperationChanged(DropTargetEvent event) {
		forward(event, DropTargetListener::dragOperationChanged);
	}

	public void dragOver(DropTargetEvent event) {
		forward(event, DropTargetListener::dragOver);
	}

	public void drop(DropTargetEvent event) {
		forward(event, DropTargetListener::drop);
	}

	public void dropAccept(DropTargetEvent event) {
		forward(event, DropTargetListener::dropAccept);
	}
}
