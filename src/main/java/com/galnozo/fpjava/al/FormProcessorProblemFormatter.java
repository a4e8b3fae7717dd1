package com.galnozo.fpjava.al;

/**
 * Lets an application word and lay out the validation problems of a FormProcessor itself.
 */
public interface FormProcessorProblemFormatter {

	/**
	 * Returns the problem text for one field value that failed validation. defaultText is the
	 * text the form would use.
	 */
	public String formatProblem(fieldinfo fi, String key, String rawValue, String formattedValue,
			int problemType, String defaultText);

	/**
	 * Returns the html that shows the form's problems, or null to have the form output them in
	 * its default way.
	 */
	public String outputProblemHtml(FormProcessor form);
}
