/*
 * Builds an HTML anchor element whose href is the url and whose body is the text, joined as given.
 */
package com.galnozo.fpjava.ui;

/**
 * A link: renders as &lt;a href="url"&gt;text&lt;/a&gt;.
 */
public class RenderableReference implements Renderable{

	private String url;
	private String text;

	public RenderableReference(String url, String text) {
		this.url = url;
		this.text = text;
	}

	public String toHtml() {
		return "<a href=\"" + url + "\">" + text + "</a>";
	}
}
