/*
 * Stand-in for the application server's naming service: an InitialContextFactory
 * whose contexts share one in-memory table of names. Its contexts bind, rebind,
 * unbind and look names up; any other naming operation is not supported.
 * Set java.naming.factory.initial to this class to use it.
 */
package jeus.naming;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class MemoryContextFactory implements InitialContextFactory {
	private static final Map<String, Object> bindings = new ConcurrentHashMap<String, Object>();

	public Context getInitialContext(Hashtable<?, ?> environment) {
		final Hashtable<?, ?> env = (Hashtable<?, ?>) environment.clone();
		InvocationHandler handler = new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
				String op = method.getName();
				String name = args != null && args.length > 0 ? String.valueOf(args[0]) : null;
				if (op.equals("lookup")) {
					Object value = bindings.get(name);
					if (value == null) {
						throw new NameNotFoundException(name);
					}
					return value;
				} else if (op.equals("bind")) {
					if (bindings.putIfAbsent(name, args[1]) != null) {
						throw new NameAlreadyBoundException(name);
					}
					return null;
				} else if (op.equals("rebind")) {
					bindings.put(name, args[1]);
					return null;
				} else if (op.equals("unbind")) {
					bindings.remove(name);
					return null;
				} else if (op.equals("getEnvironment")) {
					return env;
				} else if (op.equals("close")) {
					return null;
				} else if (op.equals("toString")) {
					return "MemoryContext" + bindings.keySet();
				}
				throw new OperationNotSupportedException(op);
			}
		};
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class }, handler);
	}
}
