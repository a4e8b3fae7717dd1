/*
 * Identifies and validates card numbers by type: each type constant indexes parallel tables of
 * display names, abbreviations and, built lazily on the first validation, arrays of
 * validationParms rule sets. validate(int, String) accepts a number when any rule set for that
 * type accepts it, and validate(String) tries every type in constant order and reports the first
 * match.
 */
package com.galnozo.fpjava.ui;

public class CreditCard {
    public static final int MASTERCARD      = 0;
    public static final int VISA            = 1;
    public static final int AMEX            = 2;
    public static final int DINERSCLUB      = 3;
    public static final int CARTEBLANCHE    = 4;
    public static final int DISCOVER        = 5;
    public static final int ENROUTE         = 6;
    public static final int JCB             = 7;
    public static final int SEARS           = 8;

    /**
     * Number of card types; bounds the range checks and the loop in validate(String), and matches
     * the length of both text tables and of the array built in createVparms.
     */
    private static final int cardtypes = 9;

    /**
     * Indexed by the type constants, so order must follow them: index 2 is American Express
     * because AMEX is 2.
     */
    private static String[] cardNames = {"Master Card", "Visa", "American Express", "Diners Club", "Carte Blanche", "Discover Card", "enRoute", "JCB", "Sears"};
    /**
     * Parallel to cardNames; getCardInt searches this array to turn an abbreviation back into its
     * constant.
     */
    private static String[] cardAbbreviation = {"MC", "VI", "AX", "DC", "CB", "DI", "ER", "JC", "S"};

    /**
     * Rule sets per card type, null until the first validate call builds it; the first index is
     * the type constant.
     */
    private static validationParms vParms[][];

    public static boolean validate(int cardtype, String cardno)
    {
        if (vParms == null) createVparms();

        // A cardtype outside 0..8 throws ArrayIndexOutOfBoundsException here, unlike the name
        // lookups, which return null.
        validationParms vp[] = vParms[cardtype];
        for (int i=0; i<vp.length; i++)
        {
            // One passing rule set is enough; for JCB either the first or the alternate prefix set
            // will do.
            if (vp[i].validate(cardno))
            {
                return true;
            }
        }
        return false;
    }

    public static int validate(String cardno)
    {
        // The lowest matching index wins; the Diners Club and Carte Blanche sets are built from
        // identical values, so a number accepted by both reports DINERSCLUB (3), and -1 means no
        // type accepted it.
        for (int i=0; i<cardtypes; i++)
        {
            if (validate(i, cardno))
                return i;
        }
        return -1;
    }

    public static String getCardName(int cardtype)
    {
        // Any value outside 0..cardtypes-1, e.g. -1 or 9, gives null.
        if ((cardtype > -1) && (cardtype < cardtypes))
        {
            return cardNames[cardtype];
        }
        return null;
    }

    public static int getCardInt(String cardAbbr)
    {
        for (int i=0;i<cardAbbreviation.length;i++)
        {
            // Exact, case-sensitive match: "MC" gives 0 but "mc" gives -1, and a null argument
            // also gives -1 since equals(null) is false.
            if (cardAbbreviation[i].equals(cardAbbr))
                return i;
        }
        return -1;
    }

    public static String[] getCardNames()
    {
        return cardNames;
    }
    
    public static String[] getCardTypeInts()
    {
    	// The constants as decimal strings "0" to "8", in the same order as getCardNames, so the
    	// two arrays line up by index.
    	return new String[]{String.valueOf(MASTERCARD),
    						String.valueOf(VISA),
    						String.valueOf(AMEX),
    						String.valueOf(DINERSCLUB),
    						String.valueOf(CARTEBLANCHE),
    						String.valueOf(DISCOVER),
    						String.valueOf(ENROUTE),
    						String.valueOf(JCB),
    						String.valueOf(SEARS)};
    }

    public static String getCardAbbreviation(int cardtype)
    {
        if ((cardtype > -1) && (cardtype < cardtypes))
        {
            return cardAbbreviation[cardtype];
        }
        return null;
    }

    private static void createVparms()
    {
        /* in each [] set, there is a list of leading characters of valid numbers,
         * and a list of lengths that are valid for these numbers. If the input
         * meets any of these tests, it is valid. The jcb set holds a second
         * set of leading characters.
         */
        String mastercard_leading[] =   {"51","52","53","54","55"};
        int    mastercard_lengths[] =   {16};
        validationParms mastercard[] =  {new validationParms(mastercard_leading, mastercard_lengths, true)};


        String visa_leading[] =         {"4"};
        int    visa_lengths[] =         {13, 16};
        validationParms visa[] =        {new validationParms(visa_leading, visa_lengths, true)};

        String amex_leading[] =         {"34","37"};
        int    amex_lengths[] =         {15};
        validationParms amex[] =        {new validationParms(amex_leading, amex_lengths, true)};

        String diners_leading[] =       {"300","301","302","303","304","305","36","38"};
        int    diners_lengths[] =       {14};
        validationParms diners[] =      {new validationParms(diners_leading, diners_lengths, true)};

        String carteblanche_leading[] = {"300","301","302","303","304","305","36","38"};
        int    carteblanche_lengths[] = {14};
        validationParms carteblanche[] ={new validationParms(carteblanche_leading,carteblanche_lengths, true)};

        String discover_leading[] =     {"6011"};
        int    discover_lengths[] =     {16};
        validationParms discover[] =    {new validationParms(discover_leading, discover_lengths, true)};

        String enroute_leading[] =      {"2014","2149"};
        int    enroute_lengths[] =      {15};
        validationParms enroute[] =     {new validationParms(enroute_leading, enroute_lengths, false)};

        String jcb_leading[] =          {"3"};
        int    jcb_lengths[] =          {16};
        validationParms jcb_set1 =      new validationParms(jcb_leading, jcb_lengths, true);

        String jcb_alt_leading[] =      {"2131","1800"};
        int    jcb_alt_lengths[] =      {16};
        validationParms jcb_set2 =      new validationParms(jcb_alt_leading, jcb_alt_lengths, true);

        validationParms jcb[] =         {jcb_set1, jcb_set2};

        String sears_leading[] =        {};
        int    sears_lengths[] =        {13};
        validationParms sears[] =       {new validationParms(sears_leading, sears_lengths, false)};

        // Order must follow the type constants because validate indexes this array by them.
        validationParms cardParms[][] = {mastercard, visa, amex, diners, carteblanche, discover, enroute, jcb, sears};

        vParms = cardParms;

    }
}
