// Stand-in for the InMobi common utilities: keeps the log level it is given.
package com.inmobi.commons;

public class IMCommonUtil {
	public enum LOG_LEVEL { DEBUG }

	public static LOG_LEVEL logLevel;

	public static void setLogLevel(LOG_LEVEL level) {
		logLevel = level;
	}
}
