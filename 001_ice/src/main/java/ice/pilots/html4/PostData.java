/*
 * Builds a form submission body, either as an application/x-www-form-urlencoded string or, when
 * the constructor is asked for multipart, as a MultipartFormStream. Callers add fields and then
 * call applyTo to hand the body to a ContentLoader.
 */
package ice.pilots.html4;

import ice.storm.ContentLoader;

import java.net.URLEncoder;

class PostData {

	private boolean isMultipart;

	private StringBuffer data;
	private MultipartFormStream multipart;


	String getEncodedData() {
		return isMultipart ? "" : data.toString();
	}


	void applyTo(ContentLoader loader) {
		if (isMultipart) {
			loader.setPostStream(multipart.getContentType(), multipart);
		} else {
			loader.setPostData("application/x-www-form-urlencoded", data.toString().getBytes());
		}
	}


	void addField(String name, String value) {

		// Null values and null or empty names are dropped, but an empty value still produces
		// "name=".
		if (name == null || value == null || name.length() == 0) return;

		if (isMultipart)
			multipart.addField(name, value);
		else {

			// Pairs are joined with '&', so adding "a b" with value "1&2" after an existing pair
			// appends "&a+b=1%262".
			if (data.length() > 0) {
				data.append('&');
			}

			data.append(URLEncoder.encode(name));
			data.append('=');
			String encValue = URLEncoder.encode(value);
			data.append(encValue);
		}
	}


	void addFileField(String name, String fileName) {

		if (name == null || fileName == null || name.length() == 0) return;

		if (isMultipart)
			multipart.addFileField(name, fileName);
		else addField(name, fileName);
	}


	PostData(boolean useMultipart) {

		isMultipart = useMultipart;

		if (useMultipart)
			multipart = new MultipartFormStream();
		else
			data = new StringBuffer(100);
	}
}
