/*
 * Holds the package's debug flag, which is on only when the application-wide debug flag is on.
 */
package com.baidu.superphone.update;

import com.baidu.superphone.AppConfig;

public final class DebugConfig {
	static final boolean debug = (AppConfig.DEBUG && true);

	private DebugConfig() {
	}
}
