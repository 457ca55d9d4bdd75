package ixneren.qbio.util;

public class Cadena {
    /**
     * Whether the text is a whole number that fits an int. A null text is not.
     */
    public static boolean tryParseInt(String texto) {
        try {
            Integer.parseInt(texto);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
