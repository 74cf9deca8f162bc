/*
 * Holds a fixed table of 32-character hexadecimal token strings and hands it out through a static
 * getter.
 */
package app.rate;

public abstract class Tokens {
    private static final String[] tokens = new String[]{
            "C56ED92B5AB1F058A79F116EE9590B7D",
            "38D74BACD7C2D2381AC851A40B512CAB",
            "79D11D9F731A8AE402638B6E5CF57121",
            "B221FC674E2B2FC67C2E65B3E885CEE1",
            "6AA389E68AB1B81CDA0A1DE0C2D80C6E",
            "FCA873DB261EB042D103F216848E1481",
            "8C27F80A1D44DD87CA0D2F9B9E427532",
            "8CF69572832F41E284DDE7C98DF137BD",
            "BB596C9D26A5627BD556FC35363FBE31",
            "57B1F95C43BEB788B94EB13860FED996",
            "B51558D44ACDF6FEC1160DF343B2C78C",
            "D739C6FF40FBA7A8E9BA0F6001833402",
            "C126BDA2DA46DC8ECDAD0239CCDC9EAE",
            "B79CD8B60C32D1C57DC5C3810E86118C",
            "04F22FFBD30C768DA957CAAA5FD7CD7E",
            "D0AC70458FA516E7B2D16D7CF259C251",
            "271331CD140B35A99CC4892BD84D8E5A",
            "88785B875A7EBF8DFC662FE472960D15",
            "ADC5579EFAD1285C3630A02A759AC1A5",
            "769E94C91D242CF8187577755DB42BFE",
            "B51F1E7540FC1731020EFC07EB66FC0C",
            "6091FA88C1C57731CC2272E37792591F"
    };

    /**
     * Returns the shared array itself, not a copy, so any change a caller makes to an element is
     * seen by every later caller; callers that need to change the tokens should work on a copy.
     */
    public static String[] getTokens() {
        return tokens;
    }
}
