/*
 * Stand-in for the JEUS server's message registry. init(Class) gives each
 * "_N" field of a JeusMessage_* class a message id and registers its "_N_MSG"
 * text, which JeusLogger logs for that id.
 */
package jeus.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class ErrorMsgManager {
	private static final AtomicInteger nextId = new AtomicInteger(0);
	private static final Map<Integer, String> messages = new ConcurrentHashMap<Integer, String>();

	private ErrorMsgManager() {
	}

	public static void init(Class<?> messageClass) {
		try {
			for (Field field : messageClass.getFields()) {
				if (field.getType() != int.class || !Modifier.isStatic(field.getModifiers())
						|| !field.getName().matches("_\\d+")) {
					continue;
				}
				int id = nextId.incrementAndGet();
				field.setInt(null, id);
				String text = (String) messageClass.getField(field.getName() + "_MSG").get(null);
				messages.put(id, text);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("invalid message class " + messageClass.getName(), e);
		}
	}

	public static String getMessage(int id) {
		String text = messages.get(id);
		return text != null ? text : "unknown message(" + id + ")";
	}
}
