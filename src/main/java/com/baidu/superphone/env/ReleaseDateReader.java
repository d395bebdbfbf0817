/*
 * Reads the first line of a bundled raw resource as the release date, logs it and returns it. The
 * result is null when the read throws or the resource is empty.
 */
package com.baidu.superphone.env;

import android.content.Context;

import com.baidu.superphone.R;
import com.baidu.superphone.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ReleaseDateReader {
	public static String readReleaseDate (Context ctx) {
		InputStream in = ctx.getResources().openRawResource(R.raw.release_date);

		BufferedReader reader = new BufferedReader (new InputStreamReader (in));
		String releaseDate = null;
		try {
			releaseDate = reader.readLine();
			in.close();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Logger.debug ("AssistantEnv", "read release date from release_date.ini, date = " + releaseDate);
		return releaseDate;
	}
}
