/*
 * Sends a page by posting a form over HTTP to the carrier's web-to-text page. page enforces a
 * minimum gap between pages, 300 seconds unless the constructor overrides it. The subject is a
 * timestamp plus the sender name, and the message is cut so that message and subject together fit
 * in 160 characters. The response is read to the end and echoed only when debug is set. All errors
 * are printed as stack traces and never thrown to the caller.
 */
package com.galnozo.fpjava.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
* This class pages Verizon phones.
*/
public class VerizonPager implements Pager
{
	private String number;
	private String fromName;
	private boolean debug;
    private int minSec = 5 * 60;
    private Date last;
    private static final SimpleDateFormat dFmt = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS");

	public VerizonPager(String nm, String frm)
	{
        this(nm, frm, null);
	}

    public VerizonPager(String nm, String frm, String minStr)
    {
        number = nm;
        fromName = frm;
        try
        {
            if (minStr != null)
            {
                // A non-numeric value prints a stack trace and leaves the 300-second default in
                // place.
                minSec = Integer.parseInt(minStr);
            }
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
    }

	public void page(String msg)
	{
		try
		{
            if (last != null)
            {
                Date now = new Date();
                // With minSec 300 and the last page 200 seconds ago, now minus 300000 ms is still
                // before last, so the page is dropped.
                if (now.getTime() - minSec * 1000 < last.getTime())
                {
                    System.out.println("Page to " + this.toString() + 
                        " Suppressed, min sec between pages = " + minSec);
                    return;
                }
            }
            // Set before the request is made, so a page that fails still starts a new waiting
            // period.
            last = new Date();
			String subj = dFmt.format(new Date()) + " " + fromName;
			// need to truncate
			String tst = msg + subj;
			int length = tst.length();
			// A 150-character message with a 30-character subject gives 180, so the message is cut
			// by 20 to 130 characters. If the subject alone exceeds 160, substring throws and the
			// catch prints the trace without sending.
			if (length > 160)
			{
				msg = msg.substring(0, msg.length() - (length - 160));
			}
			URL pageURL = new URL("http://www.vtext.com/customer_site/jsp/disclaimer.jsp");
			HttpURLConnection Ucon = (HttpURLConnection)pageURL.openConnection();
			Ucon.setRequestMethod("POST");
			Ucon.setDoInput(true);
			Ucon.setDoOutput(true);
			Ucon.connect();
			OutputStreamWriter osw = new OutputStreamWriter(Ucon.getOutputStream());
			// Only spaces are encoded as %20, and all other characters are sent as they are.
			String parms = "trackResponses=No&Send.x=Yes&showgroup=n&DOMAIN_NAME=@vtext.com&min=" + number +
				"&subject=" + subj.replaceAll(" ", "%20") + "&text=" + msg.replaceAll(" ", "%20") +
				"&disclaimer_submit.x=1&disclaimer_submit.y=1";
			osw.write(parms);
			osw.close();
			BufferedReader rdr = new BufferedReader(new InputStreamReader(Ucon.getInputStream()));
			String line;
			// Reads the whole response even when nothing is printed.
			while ((line = rdr.readLine()) != null)
			{
				if (debug)
				{
					System.out.println(line);
				}
			}
			rdr.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void main(String[] args)
	{
		VerizonPager vp = new VerizonPager(args[0], args[1]);
		vp.setDebug(true);
		vp.page("Test Page");
	}

	public boolean isDebug()
	{
		return debug;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// getClass() prints as "class " followed by the fully qualified name.
		return this.getClass() + " Number : " + this.number + " from : " + this.fromName + " min seconds = " + minSec;
	}

	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}
}
