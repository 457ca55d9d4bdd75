package ixneren.qbio.util;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Archivo {
    public static boolean existe(String ruta) {
        File tempFile = new File(ruta);
        return tempFile.exists();
    }

    public static void renombrar(String nombreOrigen, String nombreNuevo) {
        File destino = new File(nombreNuevo);
        File origen = new File(nombreOrigen);
        origen.renameTo(destino);
    }

    /**
     * Rejects empty or whitespace-only names. A null name throws NullPointerException.
     */
    public static boolean nombreValido(String nombre) {
        if (nombre.trim().length() == 0) {
            // el nombre no debe estar vacio
            return false;
        } else {
            // el nombre puede contener letras, numeros, espacios, puntos, guiones y barras:
            Pattern pattern = Pattern.compile("^[A-Z0-9 a-z/.-]*$");
            Matcher matcher = pattern.matcher(nombre);
            // The ^ and $ anchors make find() test the whole string, so one disallowed character
            // (an accent or an underscore) fails it.
            return matcher.find();
        }
    }
}
