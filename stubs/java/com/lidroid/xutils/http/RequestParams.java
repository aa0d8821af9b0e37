// Stand-in for xUtils (com.lidroid.xutils), which no registry serves: the members this app calls.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
	public final List<String[]> query = new ArrayList<String[]>();
	public final List<String[]> body = new ArrayList<String[]>();
	public final Map<String, File> files = new LinkedHashMap<String, File>();

	public void addQueryStringParameter(String name, String value) {
		query.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		body.add(new String[] { name, value });
	}

	public void addBodyParameter(List<org.apache.http.NameValuePair> pairs) {
		for (org.apache.http.NameValuePair pair : pairs) {
			addBodyParameter(pair.getName(), pair.getValue());
		}
	}

	public void addBodyParameter(String name, File file) {
		files.put(name, file);
	}
}
