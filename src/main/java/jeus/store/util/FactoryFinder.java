package jeus.store.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 클래스 패스의 리소스에서 팩토리를 찾는다.
 * 
 * <p>
 * path 하의 key 리소스는 생성할 클래스의 이름을 가진다.
 * 예를 들어, path가 META-INF/services/jeus/store/ 이면 META-INF/services/jeus/store/foo 리소스가
 * foo 를 위한 팩토리 클래스 이름을 정의한다.
 */
public class FactoryFinder {
	private final String path;

	public FactoryFinder(String path) {
		this.path = path;
	}

	/** path 하의 key 리소스에 정의된 클래스의 인스턴스를 생성한다. */
	public Object newInstance(String key) throws IOException, ReflectiveOperationException {
		InputStream in = openResource(key);
		String className;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			// Only the first line is read, and it is trimmed below; later lines are ignored.
			className = reader.readLine();
		} finally {
			in.close();
		}
		// A missing resource and a blank first line both surface as IOException.
		if (className == null || className.trim().isEmpty()) {
			throw new IOException("no class name in " + path + key);
		}
		// The class needs an accessible no-argument constructor; otherwise a
		// ReflectiveOperationException is thrown.
		return loadClass(className.trim()).getDeclaredConstructor().newInstance();
	}

	/** path 하의 name 리소스를 Properties 로 읽는다. */
	public Properties doFindFactoryProperies(String name) throws IOException {
		InputStream in = openResource(name);
		try {
			Properties props = new Properties();
			props.load(in);
			return props;
		} finally {
			in.close();
		}
	}

	private InputStream openResource(String name) throws IOException {
		// path and name are joined as they are, so path must end with '/'.
		InputStream in = getClassLoader().getResourceAsStream(path + name);
		if (in == null) {
			throw new IOException("could not find resource " + path + name);
		}
		return in;
	}

	private Class<?> loadClass(String className) throws ClassNotFoundException {
		// The class is initialized here, so its static initializers run on first lookup.
		return Class.forName(className, true, getClassLoader());
	}

	private static ClassLoader getClassLoader() {
		// The context loader is tried first so classes visible to the calling thread are found,
		// with a fallback for threads that have none.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return loader != null ? loader : FactoryFinder.class.getClassLoader();
	}
}
