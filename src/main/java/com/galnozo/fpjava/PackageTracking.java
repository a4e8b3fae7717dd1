/*
 * Works out which carrier a tracking number belongs to and builds that carrier's tracking page URL
 * for it. generateTrackingURL passes the number through fpstringformat.squeeze. determineCarrier
 * then tests it against each carrier's regular expression in a fixed order and returns an int
 * code. generateTrackingURLForCarrier switches on that code and fills the TRACKING_NUMBER
 * placeholder in the matching URL template. A number that fits no pattern yields null instead of a
 * URL.
 */
package com.galnozo.fpjava;

import java.util.regex.Pattern;

public class PackageTracking
{
	/**
	 * Codes returned by determineCarrier and switched on in generateTrackingURLForCarrier;
	 * UNKNOWN_CARRIER_CODE leads to a null URL.
	 */
	public static final int	UNKNOWN_CARRIER_CODE	= 0;
	public static final int	FEDEX_CARRIER_CODE		= 1;
	public static final int	UPS_CARRIER_CODE		= 2;
	public static final int	USPS_CARRIER_CODE		= 3;
	public static final int	DHL_CARRIER_CODE		= 4;

	/**
	 * Alternatives of exactly 15, 14 or 12 digits. This pattern is tested first, so a 12-digit
	 * number such as 693157212380 lands here even though the 12-character alternative in
	 * upsPatterns would also match it.
	 */
	protected static final String	fedExPatterns	= 
		  "\\d\\d\\d\\d\\d\\d\\d\\d\\d\\d\\d\\d\\d\\d\\d" + 
		"|\\d\\d\\d\\d\\d\\d\\d\\d\\d\\d\\d\\d\\d\\d" + 
		"|\\d\\d\\d\\d\\d\\d\\d\\d\\d\\d\\d\\d";	// note extra backslashes
	// added to escape '\' which is also an escape character (in Strings)
	protected static final String	upsPatterns		= "1Z\\w{16}+|\\w{12}+|T\\w{10}+";
	protected static final String	uspsPatterns	= "\\d{22}+";
    /**
     * Any 10 word characters. It is tested last, so it only takes 10-character numbers no earlier
     * pattern matched, for example SEA1234567.
     */
    protected static final String   dhlPatterns     = "\\w{10}+";
	
	protected static final String fedexURLFormat = 
		"http://www.fedex.com/Tracking?ascend_header=1&clienttype=dotcom&cntry_code=us" +
		"&language=english&tracknumbers=TRACKING_NUMBER";
	protected static final String upsURLFormat = 
		"http://wwwapps.ups.com/etracking/tracking.cgi?submit=Track&InquiryNumber1=TRACKING_NUMBER" +
		"&TypeOfInquiryNumber=T";
	protected static final String uspsURLFormat = 
		"http://trkcnfrm1.smi.usps.com/netdata-cgi/db2www/cbd_243.d2w/output?CAMEFROM=OK" +
		"&strOrigTrackNum=TRACKING_NUMBER";
	protected static final String dhlURLFormat =
	    "http://track.dhl-usa.com/TrackByNbr.asp?ShipmentNumber=TRACKING_NUMBER";

	public static String generateTrackingURL(String trackingNumber)
	{
		String trackingNo = fpstringformat.squeeze(trackingNumber);
		int carrier = determineCarrier(trackingNo);
		return generateTrackingURLForCarrier(carrier,trackingNo);
	}
	/**
	 * Squeezes again, so callers may pass an unsqueezed number. Pattern.matches needs the whole
	 * string to match, so 10908923699 (11 digits) fits nothing and gives UNKNOWN_CARRIER_CODE,
	 * while T1234567890 fits the T-plus-10 alternative of upsPatterns.
	 */
	public static int determineCarrier(String trackingNumber)
	{
		String trackingNo = fpstringformat.squeeze(trackingNumber);
		System.out.println("DETERMINING CARRIER FOR: " + trackingNo);
		if (Pattern.matches(fedExPatterns,trackingNo))
			return FEDEX_CARRIER_CODE;
		if (Pattern.matches(upsPatterns,trackingNo))
			return UPS_CARRIER_CODE;
		if (Pattern.matches(uspsPatterns,trackingNo))
			return USPS_CARRIER_CODE;
		if (Pattern.matches(dhlPatterns,trackingNo))
            return DHL_CARRIER_CODE;
		return UNKNOWN_CARRIER_CODE;
	}
	/**
	 * Returns null for UNKNOWN_CARRIER_CODE and for any other code outside the four known ones, so
	 * callers must check for null.
	 */
	public static String generateTrackingURLForCarrier(int carrierCode,String trackingNumber)
	{
		switch (carrierCode)
		{
			case FEDEX_CARRIER_CODE		: return generateFedexURL(trackingNumber);
			case UPS_CARRIER_CODE		: return generateUPSURL(trackingNumber);
			case USPS_CARRIER_CODE		: return generateUSPSURL(trackingNumber);
            case DHL_CARRIER_CODE	    : return generateDHLURL(trackingNumber);  
			case UNKNOWN_CARRIER_CODE	:
			default		: 
				//
				// do nothing
				//
		}
		return null;
	}

	/**
	 * replaceAll reads the tracking number as a regex replacement string, so a '$' or backslash in
	 * it is interpreted rather than copied.
	 */
	protected static String generateFedexURL(String trackingNumber)
	{
		return (fedexURLFormat.replaceAll("TRACKING_NUMBER",trackingNumber));
	}
	protected static String generateUPSURL(String trackingNumber)
	{
		return (upsURLFormat.replaceAll("TRACKING_NUMBER",trackingNumber));
	}
	protected static String generateUSPSURL(String trackingNumber)
	{
		return (uspsURLFormat.replaceAll("TRACKING_NUMBER",trackingNumber));
	}
    protected static String generateDHLURL(String trackingNumber)
    {
        return (dhlURLFormat.replaceAll("TRACKING_NUMBER",trackingNumber));
    }
	public static void main(String[] args)
	{
		try
		{
			System.out.println(generateTrackingURL("261130060090617"));		// FedEx easy
			System.out.println(generateTrackingURL("693157212380"));		// FedEx hard
			System.out.println(generateTrackingURL("1Z61057X0102573203"));	// UPS easy
			System.out.println(generateTrackingURL("12345678901"));
			System.out.println(generateTrackingURL("T1234567890"));			// UPS hard
			System.out.println(generateTrackingURL("9101150134711168049112"));// USPS
			System.out.println(generateTrackingURL("SEA1234567"));
			System.out.println(generateTrackingURL("10908923699"));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		System.exit(0);
	}

}
