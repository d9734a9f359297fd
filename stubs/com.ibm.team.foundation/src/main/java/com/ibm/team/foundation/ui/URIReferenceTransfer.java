/*
 * Stand-in for the team platform's drag and drop transfer of URIReference arrays: each reference
 * as its URI, name and details in UTF.
 */
package com.ibm.team.foundation.ui;

import com.ibm.team.foundation.common.URIReference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URI;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public final class URIReferenceTransfer extends ByteArrayTransfer {

	private static final String TYPE_NAME = "com.ibm.team.foundation.URIReference"; //$NON-NLS-1$
	private static final int TYPE_ID = registerType(TYPE_NAME);
	private static final URIReferenceTransfer fgInstance = new URIReferenceTransfer();

	public static URIReferenceTransfer getInstance() {
		return fgInstance;
	}

	private URIReferenceTransfer() {
	}

	protected String[] getTypeNames() {
		return new String[] {TYPE_NAME};
	}

	protected int[] getTypeIds() {
		return new int[] {TYPE_ID};
	}

	protected void javaToNative(Object object, TransferData transferData) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (DataOutputStream out = new DataOutputStream(bytes)) {
			URIReference[] references = (URIReference[]) object;
			out.writeInt(references.length);
			for (URIReference reference : references) {
				out.writeUTF(reference.getURI().toString());
				out.writeUTF(reference.getName());
				out.writeUTF(reference.getDetails());
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		super.javaToNative(bytes.toByteArray(), transferData);
	}

	protected Object nativeToJava(TransferData transferData) {
		byte[] bytes = (byte[]) super.nativeToJava(transferData);
		if (bytes == null) {
			return null;
		}
		try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
			URIReference[] references = new URIReference[in.readInt()];
			for (int i = 0; i < references.length; i++) {
				references[i] = new URIReference(URI.create(in.readUTF()), in.readUTF(), in.readUTF());
			}
			return references;
		} catch (IOException e) {
			return null;
		}
	}
}
