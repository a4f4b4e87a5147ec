/*
 * Pairs serialize and deserialize so that a value written by one reads back through the other. A
 * null object gives null, and null or empty input comes back as null.
 */
package com.weldaza.fma.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable object into a Base64 string of its Java serialization and back.
 */
public class ObjectSerializer {

	public static String serialize(Serializable object) throws IOException {
		if (object == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		// Closing flushes the object stream's buffer into the byte array; reading toByteArray
		// before that could miss the tail.
		out.close();
		// NO_WRAP leaves out line breaks, and deserialize decodes with the same flag.
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	public static Object deserialize(String string) throws IOException, ClassNotFoundException {
		if (string == null || string.length() == 0) {
			return null;
		}
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(string, Base64.NO_WRAP)));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
