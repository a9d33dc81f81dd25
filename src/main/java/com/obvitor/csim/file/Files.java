/*
 * Opens a named file for writing and returns a print stream on it. Both streams sit in static
 * fields that each call overwrites, so only the latest pair is held here.
 */
package com.obvitor.csim.file;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

public final class Files
{
   private static FileOutputStream fo_stream;
   private static PrintStream p_stream;

   public static PrintStream Setfile( String fileName )
   {
      try {
         fo_stream = new FileOutputStream( fileName );
      } catch ( FileNotFoundException e ) {
         // A missing or unwritable path is reported on standard error and then rethrown unchecked.
         System.err.print( "Could not open output file " );
         System.err.println( fileName );
         // The caller gets the exception.
         throw new RuntimeException( e );
      }

      p_stream = new PrintStream( fo_stream );

      return p_stream;
   }
}
