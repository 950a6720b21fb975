/*
 * Static logging entry points that take a tag and a message; both bodies are empty, so the panels'
 * calls to them have no effect.
 */
package app.clock;

public class DebugLog 
    {
    //=========================================================================
    public static void info(String tag, String msg)
        {
        }
    //-------------------------------------------------------------------------
 
    public static void error(String tag, String msg)
        {
        }
    //=========================================================================
    }
