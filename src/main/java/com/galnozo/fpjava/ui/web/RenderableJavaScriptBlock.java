package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.ui.Renderable;

import java.util.ArrayList;

/**
 * Lines of JavaScript collected while a page is built, rendered as one script block.
 * A block with no lines renders as nothing.
 */
public class RenderableJavaScriptBlock implements Renderable {

	/**
	 * Lines are kept in the order they were added.
	 */
	private ArrayList<String> lines;

	public RenderableJavaScriptBlock() {
		lines = new ArrayList<String>();
	}

	public void addLine(String line) {
		lines.add(line);
	}

	public String toHtml() {
		if (lines.size() == 0) return "";
		StringBuffer html = new StringBuffer();
		html.append("\n<script language=\"javascript\">\n");
		for (String line : lines) {
			// Each line is written exactly as given, followed by a newline.
			html.append(line).append("\n");
		}
		html.append("</script>\n");
		return html.toString();
	}
}
