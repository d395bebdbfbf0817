package com.baidu.superphone.update;

import com.baidu.superphone.Constants;

public final class DebugConfig {
	static final boolean debug = (Constants.APP_DEBUG && true);

	private DebugConfig() {
	}
}
