package com.daltafen.dip.jvpms.runtime.base;

/**
 * Used to configure/create loggers to use with the VPM run-time.
 *
 */
public class LogFactory {
	
	/**
	 * Logging is silent until another factory is set.
	 */
	private static ILogFactory logFactory = new NoLog();

	public static ILog get(Class<?> clazz) {
		String packageAndClass = clazz.getName();
		return logFactory.get(packageAndClass);
	}

	/**
	 * Sets the logger to use using a class name. 
	 * 
	 * @param className The name of the class implementing the logger to use.
	 */
	public static void setLogFactoryClassName(String className) {

		ILogFactory factory = null;
		try {
			Class<?> theClass = Class.forName(className);
			Object object = theClass.newInstance();
			factory = (ILogFactory) object;
			setLogFactory(factory);
		} catch (Exception ex) {
			factory = null;
			System.err.println("Error setting LogFactory: " + ex.getMessage());
		}
	}

	public static ILogFactory getLogFactory() {
		return logFactory;
	}

	public static void setLogFactory(ILogFactory logFactory) {
		LogFactory.logFactory = logFactory;
	}

	/**
	 * Null parameters are ignored so the factory keeps its current setting.
	 */
	public static void init(String parameter) {
		if (logFactory != null && parameter != null) {
			logFactory.init(parameter);
		}
	}
}
